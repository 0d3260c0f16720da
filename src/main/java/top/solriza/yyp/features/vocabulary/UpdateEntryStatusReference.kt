package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

/** 绑定列表界面状态的 updateEntryStatus 函数引用。 */
private class UpdateEntryStatusReference(
    private val scope: CoroutineScope,
    private val mutatingUuid: MutableState<String>,
    private val service: VocabularyService,
    private val session: AuthSession?,
    private val mutationVersion: MutableIntState,
    private val currentStats: VocabularyStats,
    private val categoryUuid: String,
    private val currentCacheKey: () -> VocabularyListCacheKey,
    private val playback: VocabularyPlaybackController,
    private val statsByCategory: MutableState<Map<String, VocabularyStats>>,
    private val stats: MutableState<VocabularyStats>,
    private val snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    private val items: MutableState<List<VocabularyEntry>>,
    private val page: MutableIntState,
    private val hasNext: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val backfillState: MutableState<VocabularyPaginationBackfillState>,
    private val filter: MutableState<VocabularyFilter>,
    private val playingUuid: MutableState<String?>,
    private val dialogMessage: MutableState<String>,
) : (VocabularyEntry, String) -> Unit by { entry: VocabularyEntry, status: String ->
    updateEntryStatus(
        scope,
        mutatingUuid,
        service,
        session,
        mutationVersion,
        currentStats,
        categoryUuid,
        currentCacheKey,
        playback,
        statsByCategory,
        stats,
        snapshots,
        items,
        page,
        hasNext,
        errorMessage,
        backfillState,
        filter,
        playingUuid,
        dialogMessage,
        entry,
        status,
    )
}
