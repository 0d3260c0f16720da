/*
 * Adapts submitSearch to a no-argument callback by implementing Function0<Unit>, so a search can
 * be triggered without passing anything. The search text is captured as its MutableState holder
 * rather than as a string. That way submitSearch sees the text as it stands when the action runs,
 * not when the object was built. All other holders are forwarded unchanged so submitSearch can
 * update the shared list and cache state.
 */
package top.solriza.yyp.features.vocabulary

/**
 * Its fields mirror those of OpenAddAction except that categoryName and categoryUuid are absent
 * and searchText plus onOpenSearch take the place of onOpenAdd.
 */
private class SubmitSearchAction(
    private val onOpenSearch: (String) -> Unit,
    private val searchText: androidx.compose.runtime.MutableState<String>,
    private val retainedStateKey: String,
    private val currentCacheKey: () -> VocabularyListCacheKey,
    private val items: androidx.compose.runtime.MutableState<List<VocabularyEntry>>,
    private val page: androidx.compose.runtime.MutableIntState,
    private val hasNext: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: androidx.compose.runtime.MutableState<String>,
    private val backfillState: androidx.compose.runtime.MutableState<VocabularyPaginationBackfillState>,
    private val filter: androidx.compose.runtime.MutableState<VocabularyFilter>,
    private val snapshots: androidx.compose.runtime.MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    private val newestPageStaleKeys: androidx.compose.runtime.MutableState<Set<VocabularyListCacheKey>>,
    private val stats: androidx.compose.runtime.MutableState<VocabularyStats>,
    private val statsByCategory: androidx.compose.runtime.MutableState<Map<String, VocabularyStats>>,
    private val handledMutationSerial: androidx.compose.runtime.MutableState<Long>,
) : Function0<Unit> {
    /**
     * Not suspending, so it runs directly on the caller's thread and can be invoked straight from
     * an event handler.
     */
    override fun invoke() {
        // Named arguments keep the many MutableState parameters matched to their targets
        // regardless of parameter order.
        submitSearch(
            onOpenSearch = onOpenSearch,
            searchText = searchText,
            retainedStateKey = retainedStateKey,
            currentCacheKey = currentCacheKey,
            items = items,
            page = page,
            hasNext = hasNext,
            errorMessage = errorMessage,
            backfillState = backfillState,
            filter = filter,
            snapshots = snapshots,
            newestPageStaleKeys = newestPageStaleKeys,
            stats = stats,
            statsByCategory = statsByCategory,
            handledMutationSerial = handledMutationSerial,
        )
    }
}
