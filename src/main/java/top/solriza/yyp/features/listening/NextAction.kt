/*
 * Exposes the controller's next() as a no-argument callback, one call per invocation.
 */
package top.solriza.yyp.features.listening

internal class NextAction(
    private val controller: ListeningPlaybackController,
) : () -> Unit {
    override fun invoke() {
        controller.next()
    }
}
