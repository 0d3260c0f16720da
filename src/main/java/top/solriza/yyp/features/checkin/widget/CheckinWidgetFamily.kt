/*
 * Widget size variants, each paired with its analyticsName string.
 */
package top.solriza.yyp.features.checkin.widget

enum class CheckinWidgetFamily(val analyticsName: String) {
    Small("systemSmall"),
    Medium("systemMedium")
}
