/*
 * Adapts a key function that takes an index and an item into an index-only lookup, passing both
 * the index and items[index].
 */
package top.solriza.yyp.features.song

/**
 * Item key 查询。
 *
 */
internal class SongFeedbackItemKeyLookup(
    private val key: (Int, SongFeedbackRequestItem) -> Any?,
    private val items: List<SongFeedbackRequestItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
