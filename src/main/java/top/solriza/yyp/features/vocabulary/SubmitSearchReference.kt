/*
 * Wraps submitSearch as a no-argument function value through Kotlin interface delegation. The
 * lambda after "by" becomes the invoke implementation and closes over the constructor's
 * properties. Calling the object runs submitSearch with the captured search callback, search text,
 * list state, snapshot cache and mutation-serial state.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** 绑定列表界面状态的 submitSearch 函数引用。 */
private class SubmitSearchReference(
    private val onOpenSearch: (String) -> Unit,
    private val searchText: MutableState<String>,
    private val retainedStateKey: String,
    private val currentCacheKey: () -> VocabularyListCacheKey,
    private val items: MutableState<List<VocabularyEntry>>,
    private val page: MutableIntState,
    private val hasNext: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val backfillState: MutableState<VocabularyPaginationBackfillState>,
    private val filter: MutableState<VocabularyFilter>,
    private val snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    private val newestPageStaleKeys: MutableState<Set<VocabularyListCacheKey>>,
    private val stats: MutableState<VocabularyStats>,
    private val statsByCategory: MutableState<Map<String, VocabularyStats>>,
    private val handledMutationSerial: MutableState<Long>,
) : () -> Unit by {
    /**
     * Only the state holders were captured, not their contents, so each call works on whatever
     * values those states hold at that moment.
     */
    submitSearch(
        onOpenSearch,
        searchText,
        retainedStateKey,
        currentCacheKey,
        items,
        page,
        hasNext,
        errorMessage,
        backfillState,
        filter,
        snapshots,
        newestPageStaleKeys,
        stats,
        statsByCategory,
        handledMutationSerial,
    )
}
