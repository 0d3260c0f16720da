/*
 * Adapts songFeedbackListScreenOpenSubmit to a no-argument callback by capturing the navigation
 * lambda.
 */
package top.solriza.yyp.features.song

private class SongFeedbackListOpenSubmitRef(
    private val onOpenProductPath: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        songFeedbackListScreenOpenSubmit(onOpenProductPath)
    }
}
