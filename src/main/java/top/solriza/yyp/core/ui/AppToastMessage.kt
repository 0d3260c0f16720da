/*
 * Holds one toast entry: an id, its text and its display duration.
 */
package top.solriza.yyp.core.ui

internal data class AppToastMessage(
    val id: Long,
    val text: String,
    val duration: AppToastDuration
)
