/*
 * Turns a per-playlist content-type function into a lookup by list index.
 */
package top.solriza.yyp.features.listening

internal class ContentTypeAt(
    private val contentType: (ListeningPlaylist) -> Any?,
    private val items: List<ListeningPlaylist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
