/*
 * Pairs one card row's id and text with an optional pronunciation.
 */
package top.solriza.yyp.features.crat

data class CratWordPronunciationCardRow(
    val id: String,
    val text: String,
    val pronunciation: CratPronunciation?
)
