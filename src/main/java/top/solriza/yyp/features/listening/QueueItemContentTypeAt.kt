/*
 * Adapts a per-item content-type function to a lookup by index into items. An index out of range
 * throws.
 */
package top.solriza.yyp.features.listening

internal class QueueItemContentTypeAt(
    private val contentType: (ListeningPlaylistItem) -> Any,
    private val items: List<ListeningPlaylistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
