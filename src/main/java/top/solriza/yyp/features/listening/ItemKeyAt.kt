/*
 * Turns a per-playlist key function into a lookup by list index.
 */
package top.solriza.yyp.features.listening

internal class ItemKeyAt(
    private val key: (ListeningPlaylist) -> Any,
    private val items: List<ListeningPlaylist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
