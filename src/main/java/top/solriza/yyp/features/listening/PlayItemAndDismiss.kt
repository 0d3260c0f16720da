/*
 * A click handler that asks the controller to play the item by its uuid and then runs the dismiss
 * callback.
 */
package top.solriza.yyp.features.listening

internal class PlayItemAndDismiss(
    private val playback: ListeningPlaybackController,
    private val item: ListeningPlaylistItem,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        playback.playItem(item.uuid)
        onDismiss()
    }
}
