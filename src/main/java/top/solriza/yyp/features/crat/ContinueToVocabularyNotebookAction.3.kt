/*
 * Wraps continueToVocabularyNotebook as a no-argument callback, binding the candidate list, the
 * open-path callback and the selection holder once.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

internal class ContinueToVocabularyNotebookWordAction(
    private val vocabularyCandidates: List<CratVocabularySelectionCandidate>,
    private val onOpenProductPath: (String) -> Unit,
    private val vocabularySelection: MutableState<CratVocabularySelectionState>
) : () -> Unit {
    override fun invoke() {
        continueToVocabularyNotebook(
            vocabularyCandidates = vocabularyCandidates,
            onOpenProductPath = onOpenProductPath,
            vocabularySelection = vocabularySelection
        )
    }
}
