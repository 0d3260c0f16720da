/*
 * Binds one item to onOpenSource, calling it with that same item on every invocation.
 */
package top.solriza.yyp.features.listening

internal class OpenSourceAction(
    private val onOpenSource: (ListeningPlaylistItem) -> Unit,
    private val item: ListeningPlaylistItem,
) : () -> Unit {
    override fun invoke() {
        onOpenSource(item)
    }
}
