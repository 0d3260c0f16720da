/*
 * Exposes the controller's play/pause toggle as a no-argument callback that delegates each call.
 */
package top.solriza.yyp.features.listening

internal class TogglePlayPauseAction(
    private val controller: ListeningPlaybackController,
) : () -> Unit {
    override fun invoke() {
        controller.togglePlayPause()
    }
}
