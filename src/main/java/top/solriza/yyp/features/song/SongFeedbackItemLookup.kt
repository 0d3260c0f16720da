/*
 * Index-only lookup that reads items[index], so an out-of-range index throws, and returns null for
 * every valid index.
 */
package top.solriza.yyp.features.song

/**
 * Item 类型查询。
 *
 */
internal class SongFeedbackItemLookup(
    private val items: List<SongFeedbackRequestItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
