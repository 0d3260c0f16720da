/*
 * Wraps loadMore in a private suspend function of the same shape, passing every argument through
 * under the same parameter name and adding no logic of its own.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

/**
 * Being private, this wrapper can be called only from within this file, and any change to paging
 * behaviour belongs in loadMore rather than here.
 */
private suspend fun loadMoreAction(
    currentCacheKey: () -> VocabularyListCacheKey,
    categoryUuid: String,
    searchKeyword: String,
    service: VocabularyService,
    session: AuthSession,
    filter: MutableState<VocabularyFilter>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    loadingMoreKeys: MutableState<Set<VocabularyListCacheKey>>,
    loadingKeys: MutableState<Set<VocabularyListCacheKey>>,
    mutationVersion: MutableIntState,
    accessPolicy: MutableState<VocabularyAccessPolicy>,
    playback: VocabularyPlaybackController,
    playingUuid: MutableState<String>,
    dialogMessage: MutableState<String>
) {
    // Nothing here catches exceptions, so anything loadMore throws, cancellation included, reaches
    // the caller unchanged, and this function returns only after loadMore does.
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
        dialogMessage = dialogMessage
    )
}
