/*
 * Binds the selection notice and the vocabulary selection state into a callback that passes each
 * toggled word item and its score to toggleVocabularyEntry.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

internal class VocabularyEntryToggle(
    private val selectionNotice: MutableState<String?>,
    private val vocabularySelection: MutableState<CratVocabularySelectionState>
) : (CratWordItem, Int) -> Unit {
    override fun invoke(item: CratWordItem, score: Int) =
        toggleVocabularyEntry(
            selectionNotice = selectionNotice,
            vocabularySelection = vocabularySelection,
            item = item,
            score = score
        )
}
