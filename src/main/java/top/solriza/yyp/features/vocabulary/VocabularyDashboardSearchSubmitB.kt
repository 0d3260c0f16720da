/*
 * Exposes submitSearch as a private no-argument callback. It forwards the held open-search handler
 * and the search text state.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

private class VocabularyDashboardSearchSubmitB(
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
