/*
 * Like HomeCardConfig, but refers to the entry by id only.
 */
package top.solriza.yyp.features.home

data class HomeCardReferenceConfig(
    val entryId: String,
    val size: HomeCardSize,
    val variant: HomeCardVariant,
)
