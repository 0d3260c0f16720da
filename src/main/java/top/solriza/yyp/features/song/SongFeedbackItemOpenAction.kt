/*
 * Click callback mapping a feedback item's uuid to its detail path for the navigation lambda.
 */
package top.solriza.yyp.features.song

internal class SongFeedbackItemOpenAction(
    private val onOpenProductPath: (String) -> Unit,
    private val item: SongFeedbackRequestItem,
) : () -> Unit {
    override fun invoke() {
        onOpenProductPath(songFeedbackDetailProductPath(item.uuid))
    }
}
