/*
 * Pairs one sample text with its id and the pronunciations parsed for it.
 */
package top.solriza.yyp.features.crat

data class CratSampleItem(
    val id: String,
    val text: String,
    val pronunciations: List<CratPronunciation>
)
