/*
 * Exposes the controller's playback-mode cycling as a no-argument callback that delegates each
 * call.
 */
package top.solriza.yyp.features.listening

internal class CyclePlaybackModeAction(
    private val controller: ListeningPlaybackController,
) : () -> Unit {
    override fun invoke() {
        controller.cyclePlaybackMode()
    }
}
