/*
 * Three layout sizes a home card can take: half, full, compact.
 */
package top.solriza.yyp.features.home

enum class HomeCardSize {
    Half,
    Full,
    Compact,
}
