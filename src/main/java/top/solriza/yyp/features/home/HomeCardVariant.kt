/*
 * Three visual styles a home card can use: feature, soft, tool.
 */
package top.solriza.yyp.features.home

enum class HomeCardVariant {
    Feature,
    Soft,
    Tool,
}
