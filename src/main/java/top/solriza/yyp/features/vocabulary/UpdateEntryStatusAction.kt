/*
 * Binds the arguments updateEntryStatus needs into a Function2 that takes an entry and a new
 * status string. The screen can therefore pass it as a (VocabularyEntry, String) -> Unit callback.
 * invoke itself does not suspend; instead it hands the stored CoroutineScope on, since a
 * non-suspending caller has no coroutine of its own. mutatingUuid, mutationVersion and the list,
 * snapshot, stats and playback state are all forwarded. Whatever updateEntryStatus writes to these
 * holders is shared with every other reader of them.
 */
package top.solriza.yyp.features.vocabulary

import kotlinx.coroutines.CoroutineScope

/**
 * currentStats is a plain value captured at construction, unlike the stats holder. An instance
 * kept after the statistics change still passes the old value, so a new instance is needed to pass
 * current numbers.
 */
private class UpdateEntryStatusAction(
    private val scope: CoroutineScope,
    private val mutatingUuid: androidx.compose.runtime.MutableState<String?>,
    private val service: VocabularyService,
    private val session: top.solriza.yyp.core.auth.AuthSession,
    private val mutationVersion: androidx.compose.runtime.MutableIntState,
    private val currentStats: VocabularyStats,
    private val categoryUuid: String,
    private val currentCacheKey: () -> VocabularyListCacheKey,
    private val playback: VocabularyPlaybackController,
    private val statsByCategory: androidx.compose.runtime.MutableState<Map<String, VocabularyStats>>,
    private val stats: androidx.compose.runtime.MutableState<VocabularyStats>,
    private val snapshots: androidx.compose.runtime.MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    private val items: androidx.compose.runtime.MutableState<List<VocabularyEntry>>,
    private val page: androidx.compose.runtime.MutableIntState,
    private val hasNext: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: androidx.compose.runtime.MutableState<String>,
    private val backfillState: androidx.compose.runtime.MutableState<VocabularyPaginationBackfillState>,
    private val filter: androidx.compose.runtime.MutableState<VocabularyFilter>,
    private val playingUuid: androidx.compose.runtime.MutableState<String>,
    private val dialogMessage: androidx.compose.runtime.MutableState<String>,
) : Function2<VocabularyEntry, String, Unit> {
    // Both arguments are forwarded as entry and status alongside the stored fields; nothing is
    // checked or changed here.
    override fun invoke(entry: VocabularyEntry, status: String) {
        // errorMessage, playingUuid and dialogMessage are all MutableState<String>, so naming each
        // argument prevents a swap that the compiler could not detect.
        updateEntryStatus(
            scope = scope,
            mutatingUuid = mutatingUuid,
            service = service,
            session = session,
            mutationVersion = mutationVersion,
            currentStats = currentStats,
            categoryUuid = categoryUuid,
            currentCacheKey = currentCacheKey,
            playback = playback,
            statsByCategory = statsByCategory,
            stats = stats,
            snapshots = snapshots,
            items = items,
            page = page,
            hasNext = hasNext,
            errorMessage = errorMessage,
            backfillState = backfillState,
            filter = filter,
            playingUuid = playingUuid,
            dialogMessage = dialogMessage,
            entry = entry,
            status = status,
        )
    }
}
