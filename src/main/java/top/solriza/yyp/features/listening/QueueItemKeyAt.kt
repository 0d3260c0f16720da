/*
 * Turns a per-item key function into a lookup by index into items. Each requested index must
 * exist.
 */
package top.solriza.yyp.features.listening

internal class QueueItemKeyAt(
    private val key: (ListeningPlaylistItem) -> Any,
    private val items: List<ListeningPlaylistItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
