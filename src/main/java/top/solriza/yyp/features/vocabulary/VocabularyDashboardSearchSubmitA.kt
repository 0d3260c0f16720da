/*
 * Wraps the shared submitSearch call as a no-argument callback. It passes along the stored
 * open-search handler and the mutable search text state.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

internal class VocabularyDashboardSearchSubmitA(
    private val onOpenSearch: (String) -> Unit,
    private val searchText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        submitSearch(
            onOpenSearch = onOpenSearch,
            searchText = searchText,
        )
    }
}
