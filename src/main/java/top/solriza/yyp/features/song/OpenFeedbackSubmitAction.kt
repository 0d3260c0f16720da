/*
 * Forwards its stored path callback and list view model to openFeedbackSubmit each time this
 * no-argument function object is invoked.
 */
package top.solriza.yyp.features.song

internal class OpenFeedbackSubmitAction(
    private val onOpenProductPath: (String) -> Unit,
    private val listViewModel: SongSearchListViewModel,
) : () -> Unit {
    override fun invoke() {
        openFeedbackSubmit(
            onOpenProductPath = onOpenProductPath,
            listViewModel = listViewModel,
        )
    }
}
