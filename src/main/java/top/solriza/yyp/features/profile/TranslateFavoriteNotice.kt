/*
 * Holds a notice's title and message, plus a flag that defaults to false.
 */
package top.solriza.yyp.features.profile

internal data class TranslateFavoriteNotice(
    val title: String,
    val message: String,
    val opensMembership: Boolean = false
)
