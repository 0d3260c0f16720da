package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

/** 绑定列表界面状态的 activateFilter 函数引用。 */
private class ActivateFilterReference(
    private val scope: CoroutineScope,
    private val filter: MutableState<VocabularyFilter>,
    private val currentCacheKey: () -> VocabularyListCacheKey,
    private val snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    private val items: MutableState<List<VocabularyEntry>>,
    private val page: MutableIntState,
    private val hasNext: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val backfillState: MutableState<VocabularyPaginationBackfillState>,
    private val categoryUuid: String,
    private val searchKeyword: String,
    private val newestPageStaleKeys: MutableState<Set<VocabularyListCacheKey>>,
    private val playback: VocabularyPlaybackController,
    private val playingUuid: MutableState<String?>,
    private val session: AuthSession?,
    private val service: VocabularyService,
    private val mutationVersion: MutableIntState,
    private val loadingKeys: MutableState<Set<VocabularyListCacheKey>>,
    private val loadingMoreKeys: MutableState<Set<VocabularyListCacheKey>>,
    private val statsByCategory: MutableState<Map<String, VocabularyStats>>,
    private val accessPolicy: MutableState<VocabularyAccessPolicy>,
    private val stats: MutableState<VocabularyStats>,
) : (VocabularyFilter) -> Unit by { selected: VocabularyFilter ->
    activateFilter(
        scope,
        filter,
        currentCacheKey,
        snapshots,
        items,
        page,
        hasNext,
        errorMessage,
        backfillState,
        categoryUuid,
        searchKeyword,
        newestPageStaleKeys,
        playback,
        playingUuid,
        session,
        service,
        mutationVersion,
        loadingKeys,
        loadingMoreKeys,
        statsByCategory,
        accessPolicy,
        stats,
        selected,
    )
}
