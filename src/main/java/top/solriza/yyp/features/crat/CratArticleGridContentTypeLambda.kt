package top.solriza.yyp.features.crat

import top.solriza.yyp.features.audio.AudioContentListItem

/**
 * Every index yields null, so all cells share the default content type.
 */
class CratArticleGridContentTypeLambda(
    private val items: List<AudioContentListItem>
) : (Int) -> Any? {
    // No content type; the item is still looked up so the index is bounds-checked.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
