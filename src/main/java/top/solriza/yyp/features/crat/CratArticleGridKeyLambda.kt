/*
 * Turns an item-aware key function into an index-only one by looking up the item in the held list.
 */
package top.solriza.yyp.features.crat

import top.solriza.yyp.features.audio.AudioContentListItem

class CratArticleGridKeyLambda(
    private val key: (Int, AudioContentListItem) -> Any,
    private val items: List<AudioContentListItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
