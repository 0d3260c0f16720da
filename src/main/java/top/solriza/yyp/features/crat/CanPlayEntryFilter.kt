/*
 * Turns canPlay into a predicate over test entries; the session is a fixed copy taken at
 * construction, while the selection holder is passed through unchanged on each call.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

internal class CanPlayEntryFilter(
    private val testSession: CratTestSessionState,
    private val vocabularySelectionState: MutableState<CratVocabularySelectionState>,
) : (CratTestEntry) -> Boolean {
    override fun invoke(entry: CratTestEntry): Boolean {
        return canPlay(
            session = testSession,
            vocabularySelectionState = vocabularySelectionState,
            entry = entry,
        )
    }

}
