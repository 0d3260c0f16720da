/*
 * A file-private twin of the notebook action: it captures the same three values and, when called,
 * hands entries, path callback and selection state to continueToVocabularyNotebook.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

private class ContinueToVocabularyNotebookAltAction(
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
