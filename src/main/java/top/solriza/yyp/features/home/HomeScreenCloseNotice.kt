/*
 * Adapts the view model into a notice callback that forwards each notice to closeNotice.
 */
package top.solriza.yyp.features.home

private class HomeScreenCloseNotice(
    private val viewModel: HomeViewModel,
) : (HomeNotice) -> Unit {
    override fun invoke(notice: HomeNotice) {
        closeNotice(
            viewModel = viewModel,
            notice = notice,
        )
    }
}
