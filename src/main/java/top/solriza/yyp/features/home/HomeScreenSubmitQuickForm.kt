/*
 * Turns quick-form submission into a no-argument callback that calls submitQuickForm with the
 * route callback, the form mode, both quick text fields, the navigation-notice state and the view
 * model. Holding MutableState references instead of their values lets each submit use whatever
 * mode and text the screen holds at that moment.
 */
package top.solriza.yyp.features.home

import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.routing.AppRoute

private class HomeScreenSubmitQuickForm(
    private val onOpenRoute: (AppRoute) -> Unit,
    private val quickFormMode: MutableState<HomeQuickFormMode?>,
    private val quickTranslateText: MutableState<String>,
    private val quickDictionaryText: MutableState<String>,
    private val navigationNotice: MutableState<String?>,
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        submitQuickForm(
            onOpenRoute = onOpenRoute,
            quickFormMode = quickFormMode,
            quickTranslateText = quickTranslateText,
            quickDictionaryText = quickDictionaryText,
            navigationNotice = navigationNotice,
            viewModel = viewModel,
        )
    }
}
