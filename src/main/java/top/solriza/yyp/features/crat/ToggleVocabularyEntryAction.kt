/*
 * Adapts toggleVocabularyEntry to a per-item callback. The item and its index arrive with each
 * call, while the notice and selection holders are shared with the caller.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

internal class ToggleVocabularyEntryAction(
    private val selectionNotice: MutableState<String>,
    private val vocabularySelection: MutableState<CratVocabularySelectionState>
) : (CratWordItem, Int) -> Unit {
    override fun invoke(item: CratWordItem, index: Int) {
        toggleVocabularyEntry(
            selectionNotice = selectionNotice,
            vocabularySelection = vocabularySelection,
            item = item,
            index = index
        )
    }
}
