/*
 * Bundles the state holders and services that a paged vocabulary list needs into one object. Its
 * suspending invoke asks loadMore for the next page. Every constructor argument goes to loadMore
 * unchanged and by name, so loadMore reads and writes the same Compose holders the screen
 * observes. Changes it makes to items, page, hasNext, errorMessage or the loading key sets
 * therefore reach every reader of those holders. The cache key is a lambda that is evaluated only
 * inside loadMore.
 */
package top.solriza.yyp.features.vocabulary

/**
 * categoryUuid and searchKeyword are plain strings captured at construction, so a different
 * category or keyword needs a new instance, while all the other state is shared through holders.
 */
private class LoadMoreAction(
    private val currentCacheKey: () -> VocabularyListCacheKey,
    private val categoryUuid: String,
    private val searchKeyword: String,
    private val service: VocabularyService,
    private val session: top.solriza.yyp.core.auth.AuthSession,
    private val filter: androidx.compose.runtime.MutableState<VocabularyFilter>,
    private val snapshots: androidx.compose.runtime.MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    private val items: androidx.compose.runtime.MutableState<List<VocabularyEntry>>,
    private val page: androidx.compose.runtime.MutableIntState,
    private val hasNext: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: androidx.compose.runtime.MutableState<String>,
    private val backfillState: androidx.compose.runtime.MutableState<VocabularyPaginationBackfillState>,
    private val loadingMoreKeys: androidx.compose.runtime.MutableState<Set<VocabularyListCacheKey>>,
    private val loadingKeys: androidx.compose.runtime.MutableState<Set<VocabularyListCacheKey>>,
    private val mutationVersion: androidx.compose.runtime.MutableIntState,
    private val accessPolicy: androidx.compose.runtime.MutableState<VocabularyAccessPolicy>,
    private val playback: VocabularyPlaybackController,
    private val playingUuid: androidx.compose.runtime.MutableState<String>,
    private val dialogMessage: androidx.compose.runtime.MutableState<String>,
) {
    /**
     * As a suspend operator it can be called as action(), but only from a coroutine or another
     * suspend function.
     */
    suspend operator fun invoke() {
        // Named arguments matter here because errorMessage, playingUuid and dialogMessage share a
        // type and could be swapped positionally without a compile error.
        loadMore(
            currentCacheKey = currentCacheKey,
            categoryUuid = categoryUuid,
            searchKeyword = searchKeyword,
            service = service,
            session = session,
            filter = filter,
            snapshots = snapshots,
            items = items,
            page = page,
            hasNext = hasNext,
            errorMessage = errorMessage,
            backfillState = backfillState,
            loadingMoreKeys = loadingMoreKeys,
            loadingKeys = loadingKeys,
            mutationVersion = mutationVersion,
            accessPolicy = accessPolicy,
            playback = playback,
            playingUuid = playingUuid,
            dialogMessage = dialogMessage,
        )
    }
}
