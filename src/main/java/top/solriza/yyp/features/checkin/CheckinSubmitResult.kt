/*
 * Pairs a submission's uuid with a temporary file path.
 */
package top.solriza.yyp.features.checkin

data class CheckinSubmitResult(
    val uuid: String,
    val tempFile: String,
)
