/*
 * Holds the display values for one export option row, including selection and VIP flags.
 */
package top.solriza.yyp.features.texttojyutping

internal data class ExportOptionRowData(
    val id: String,
    val title: String,
    val desc: String,
    val selected: Boolean,
    val requiresVip: Boolean,
    val feature: String
)
