/*
 * Wraps the arguments openAdd needs in a Function1<String, Unit>, so the object fits wherever a
 * (String) -> Unit callback is expected. The caller supplies only a status. On invoke, that status
 * joins the stored fields and everything is forwarded by name to openAdd. openAdd receives the
 * onOpenAdd callback together with the list, filter, snapshot cache, stale-key, stats and
 * handledMutationSerial holders.
 */
package top.solriza.yyp.features.vocabulary

/**
 * The three-string callback and the plain strings are fixed at construction; only currentCacheKey
 * yields a fresh value on each call, because it is a lambda.
 */
private class OpenAddAction(
    private val onOpenAdd: (String, String, String) -> Unit,
    private val categoryName: String,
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
    private val categoryUuid: String,
) : Function1<String, Unit> {
    /**
     * invoke does no work of its own and checks nothing; the status is passed on as given.
     */
    override fun invoke(status: String) {
        // Passing by name keeps same-typed parameters such as categoryName, retainedStateKey and
        // categoryUuid from being silently swapped if openAdd's parameter order changes.
        openAdd(
            onOpenAdd = onOpenAdd,
            categoryName = categoryName,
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
            categoryUuid = categoryUuid,
            status = status,
        )
    }
}
