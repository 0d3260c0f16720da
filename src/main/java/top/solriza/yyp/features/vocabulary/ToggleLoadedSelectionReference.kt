/*
 * Binds the entries and selectedIds holders so that invoking it runs toggleLoadedSelection on
 * their current values.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

internal class ToggleLoadedSelectionReference(
    private val entries: MutableState<List<VocabularyEntry>>,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        toggleLoadedSelection(entries, selectedIds)
    }
}
