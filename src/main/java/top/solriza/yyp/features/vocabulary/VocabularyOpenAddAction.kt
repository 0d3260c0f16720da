/*
 * Wraps the callback that opens the add screen together with the current category's list, paging,
 * filter, snapshot and stats state, so one text argument is enough to call openAdd. The captured
 * values go to openAdd in constructor order, with the text last.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Implements (String) -> Unit, so an instance can serve as a callback that takes the entered text.
 */
private class VocabularyOpenAddAction(
    private val onOpenAdd: (String, String, String) -> Unit,
    private val categoryName: String,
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
    private val categoryUuid: String,
) : (String) -> Unit {
    /**
     * categoryName, retainedStateKey and categoryUuid are all Strings passed by position, so
     * swapping any two still compiles but sends the wrong value.
     */
    override fun invoke(text: String): Unit = openAdd(
        onOpenAdd,
        categoryName,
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
        categoryUuid,
        text,
    )
}
