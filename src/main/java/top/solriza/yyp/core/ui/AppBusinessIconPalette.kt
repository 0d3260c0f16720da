/*
 * Five hex colour strings that each icon constant carries beside its drawable.
 */
package top.solriza.yyp.core.ui

data class AppBusinessIconPalette(
    val strongStartHex: String,
    val strongEndHex: String,
    val accentHex: String,
    val softStartHex: String,
    val softEndHex: String,
)
