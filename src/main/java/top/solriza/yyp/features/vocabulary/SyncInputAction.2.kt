/*
 * Adapts syncInput to a one-argument text callback, capturing the dictionary, default category
 * uuids and both state holders at construction.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

internal class SyncInputAction(
    private val dictionary: VocabularyPinDictionary,
    private val defaultCategoryUuids: Set<String>,
    private val inputText: MutableState<String>,
    private val entries: MutableState<List<VocabularyPendingEntry>>
) : (String) -> Unit {
    /**
     * The new text is passed on last, after the captured values.
     */
    override fun invoke(text: String) {
        syncInput(dictionary, defaultCategoryUuids, inputText, entries, text)
    }
}
