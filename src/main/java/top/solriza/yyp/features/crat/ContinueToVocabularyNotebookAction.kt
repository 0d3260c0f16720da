/*
 * Packs an entry list, a path callback and the shared selection state into a no-argument function
 * object; each call passes all three unchanged to continueToVocabularyNotebook.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

internal class ContinueToVocabularyNotebookAction(
    private val entries: List<CratCharEntry>,
    private val onOpenProductPath: (String) -> Unit,
    private val vocabularySelectionState: MutableState<CratVocabularySelectionState>
) : () -> Unit {
    override fun invoke() {
        continueToVocabularyNotebook(
            entries = entries,
            onOpenProductPath = onOpenProductPath,
            vocabularySelectionState = vocabularySelectionState
        )
    }
}
