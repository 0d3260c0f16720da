/*
 * Turns the list screen's reload step into a suspending function value that takes a
 * CoroutineScope, so it can be stored and passed around like any other callback. It captures the
 * cache-key provider, the query inputs, the service and session, and the shared Compose state
 * holders. When invoked, it hands all of them to reload. Because only references to the state
 * holders are captured, any writes that reload makes are seen by every other holder of the same
 * objects.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

/** 在协程中按当前状态重新加载列表，最后一个参数取默认值。 */
private class ReloadLambda(
    private val currentCacheKey: () -> VocabularyListCacheKey,
    private val categoryUuid: String,
    private val searchKeyword: String,
    private val session: AuthSession?,
    private val service: VocabularyService,
    private val filter: MutableState<VocabularyFilter>,
    private val mutationVersion: MutableIntState,
    private val loadingKeys: MutableState<Set<VocabularyListCacheKey>>,
    private val loadingMoreKeys: MutableState<Set<VocabularyListCacheKey>>,
    private val errorMessage: MutableState<String>,
    private val statsByCategory: MutableState<Map<String, VocabularyStats>>,
    private val accessPolicy: MutableState<VocabularyAccessPolicy>,
    private val snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    private val items: MutableState<List<VocabularyEntry>>,
    private val page: MutableIntState,
    private val hasNext: MutableState<Boolean>,
    private val backfillState: MutableState<VocabularyPaginationBackfillState>,
    private val newestPageStaleKeys: MutableState<Set<VocabularyListCacheKey>>,
    private val playback: VocabularyPlaybackController,
    private val playingUuid: MutableState<String?>,
    private val stats: MutableState<VocabularyStats>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Being a suspend override, invoke runs only inside a coroutine. categoryUuid and
     * searchKeyword are fixed when the object is built, but currentCacheKey is a function, so the
     * key is read at call time.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Arguments are matched by position, so they must follow reload's declared order. The
        // three Set<VocabularyListCacheKey> states share one type, as do the two String fields, so
        // swapping them would still compile.
        reload(
            currentCacheKey,
            categoryUuid,
            searchKeyword,
            session,
            service,
            filter,
            mutationVersion,
            loadingKeys,
            loadingMoreKeys,
            errorMessage,
            statsByCategory,
            accessPolicy,
            snapshots,
            items,
            page,
            hasNext,
            backfillState,
            newestPageStaleKeys,
            playback,
            playingUuid,
            stats,
        )
    }
}
