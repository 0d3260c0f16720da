/*
 * Exposes the controller's previous() as a no-argument callback, one call per invocation.
 */
package top.solriza.yyp.features.listening

internal class PreviousAction(
    private val controller: ListeningPlaybackController,
) : () -> Unit {
    override fun invoke() {
        controller.previous()
    }
}
