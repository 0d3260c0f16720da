/*
 * Saves edits to a vocabulary entry by sending an updated copy to the service with the draft's
 * category UUIDs, then running onSaved. Failures other than cancellation set errorState, and
 * savingState ends false on every exit.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

private suspend fun saveVocabularyEntry(
    entry: VocabularyEntry,
    word: String,
    segments: List<VocabularySegment>,
    note: String,
    vocabularyService: VocabularyService,
    session: AuthSession,
    onSaved: () -> Unit,
    draftState: MutableState<VocabularyPendingEntry>,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
) {
    try {
        val updated = entry.copy(
            word = word,
            status = VocabularyEntry.normalizedStatus(entry.status),
            segments = segments,
            note = note,
        )
        // Categories come from the current draft state, not from the entry being copied.
        vocabularyService.updateEntry(session, updated, draftState.value.categoryUuids)
        onSaved()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (error: Exception) {
        errorState.value = error.message ?: AppStrings.get(R.string.learning_vocabulary_edit_screen_052ebc86)
    } finally {
        savingState.value = false
    }
}
