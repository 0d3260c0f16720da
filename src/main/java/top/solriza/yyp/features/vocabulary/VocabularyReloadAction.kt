/*
 * Bundles everything reload needs into one object that can be called with operator syntax: the
 * cache key supplier, the category and search strings, the session, the service, and the shared
 * loading, list, paging, stats and playback state. Each call forwards the captured values to
 * reload in constructor order and suspends until reload returns. The state holders are shared by
 * reference, so reload works on their values at call time.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

/**
 * Unlike the filter and add actions, this class implements no function type. Its invoke is a
 * suspend operator, so it can only be called from a coroutine or another suspend function. A null
 * session is forwarded as null.
 */
private class VocabularyReloadAction(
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
) {
    // The trailing flag of reload keeps its default value.
    suspend operator fun invoke(scope: CoroutineScope): Unit = reload(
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
