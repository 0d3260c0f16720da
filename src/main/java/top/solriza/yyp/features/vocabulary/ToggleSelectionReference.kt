/*
 * Binds the selectedIds holder into a one-argument function that calls toggleSelection for the
 * given entry.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

internal class ToggleSelectionReference(
    private val selectedIds: MutableState<Set<String>>,
) : (VocabularyEntry) -> Unit {
    override fun invoke(entry: VocabularyEntry) {
        toggleSelection(selectedIds, entry)
    }
}
