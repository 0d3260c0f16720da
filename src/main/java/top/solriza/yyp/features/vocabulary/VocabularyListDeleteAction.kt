/*
 * Deletes one vocabulary entry on the server, then mirrors that deletion in the screen's Compose
 * state. Playback is stopped first and the remote delete runs. A mutation counter is then bumped,
 * and applyDelete updates stats, cached snapshots, the visible page and playback state. A failure
 * becomes a dialog message, while cancellation is passed on.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun deleteAction(
    playback: VocabularyPlaybackController,
    service: VocabularyService,
    session: AuthSession,
    target: VocabularyEntry,
    mutationVersion: MutableIntState,
    currentStats: VocabularyStats,
    categoryUuid: String,
    currentCacheKey: () -> VocabularyListCacheKey,
    statsByCategory: MutableState<Map<String, VocabularyStats>>,
    stats: MutableState<VocabularyStats>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    playingUuid: MutableState<String?>,
    dialogMessage: MutableState<String>,
    mutatingUuid: MutableState<String>
) {
    try {
        // Stopping comes before the network call, so playback is halted even when the delete then
        // fails.
        playback.stop()
        service.deleteEntry(session = session, uuid = target.uuid)
        // This is reached only after deleteEntry returns normally, so a failed delete leaves the
        // counter unchanged.
        mutationVersion.intValue += 1
        applyDelete(
            stats = currentStats,
            categoryUuid = categoryUuid,
            controller = playback,
            currentCacheKey = currentCacheKey,
            statsByCategory = statsByCategory,
            statsState = stats,
            snapshots = snapshots,
            items = items,
            page = page,
            hasNext = hasNext,
            errorMessage = errorMessage,
            backfillState = backfillState,
            playingUuid = playingUuid,
            entry = target
        )
    } catch (cancellation: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of being turned into an error
        // dialog.
        throw cancellation
    } catch (error: Exception) {
        dialogMessage.value = error.message ?: AppStrings.get(R.string.learning_vocabulary_list_screen_a9591eb7)
    } finally {
        // Runs on success, failure and cancellation alike, so the entry never stays marked as
        // mutating after this call ends.
        mutatingUuid.value = ""
    }
}
