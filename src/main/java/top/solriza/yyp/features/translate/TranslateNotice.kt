/*
 * Title and message for a notice; opensMembership defaults to false.
 */
package top.solriza.yyp.features.translate

internal data class TranslateNotice(
    val title: String,
    val message: String,
    val opensMembership: Boolean = false
)
