/*
 * Groups a title, date, items per repeat and repeat count into one value.
 */
package top.solriza.yyp.features.checkin

internal data class CheckinWordNowPlayingContext(
    val title: String,
    val date: String,
    val itemsPerRepeat: Int,
    val repeatCount: Int
)
