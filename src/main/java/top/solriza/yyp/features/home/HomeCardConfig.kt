/*
 * Binds a resolved HomeEntry to its card size and style variant.
 */
package top.solriza.yyp.features.home

data class HomeCardConfig(
    val entry: HomeEntry,
    val size: HomeCardSize,
    val variant: HomeCardVariant,
)
