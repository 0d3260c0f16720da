/*
 * Pairs a character item with one pronunciation and its group and variant position.
 */
package top.solriza.yyp.features.crat

data class CratCharEntry(
    val item: CratCharItem,
    val pronunciation: CratPronunciation?,
    val groupIndex: Int,
    val variantIndex: Int,
    val variantCount: Int,
) {
    /**
     * For example, group 2, variant 0, 好 and text hǎo give "2-0-好-hǎo".
     */
    val id: String = "$groupIndex-$variantIndex-${item.hanzi}-${pronunciation?.displayText.orEmpty()}"
}
