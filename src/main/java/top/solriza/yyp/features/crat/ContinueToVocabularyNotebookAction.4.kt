/*
 * Wraps the vocabulary candidates, a path-opening callback and the selection state into a
 * no-argument action that hands them, by name, to continueToVocabularyNotebook each time it runs.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

internal class ContinueToVocabularyNotebookAction(
    private val vocabularyCandidates: List<CratVocabularySelectionCandidate>,
    private val onOpenProductPath: (String) -> Unit,
    private val vocabularySelection: MutableState<CratVocabularySelectionState>
) : () -> Unit {
    override fun invoke() =
        continueToVocabularyNotebook(
            vocabularyCandidates = vocabularyCandidates,
            onOpenProductPath = onOpenProductPath,
            vocabularySelection = vocabularySelection
        )
}
