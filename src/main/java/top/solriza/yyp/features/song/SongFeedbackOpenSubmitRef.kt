/*
 * No-argument callback calling songFeedbackListScreenOpenSubmit with the captured navigation
 * lambda, like SongFeedbackListOpenSubmitRef.
 */
package top.solriza.yyp.features.song

private class SongFeedbackOpenSubmitRef(
    private val onOpenProductPath: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        songFeedbackListScreenOpenSubmit(onOpenProductPath)
    }
}
