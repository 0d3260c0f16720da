/*
 * Produces a callback that passes each new input string to syncInput, together with the
 * dictionary, the default category UUID set, and the input and entry states captured here.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

internal fun syncInputAction(
    dictionary: VocabularyPinDictionary,
    defaultCategoryUuids: Set<String>,
    inputText: MutableState<String>,
    entries: MutableState<List<VocabularyPendingEntry>>
): (String) -> Unit {
    return { input ->
        syncInput(
            dictionary = dictionary,
            defaultCategoryUuids = defaultCategoryUuids,
            inputText = inputText,
            entries = entries,
            input = input
        )
    }
}
