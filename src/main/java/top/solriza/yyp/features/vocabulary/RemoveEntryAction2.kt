/*
 * Wraps removeEntry as a callback keyed by entry index. Every call shares the same playback
 * controller, entry list state and input text state.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

internal fun removeEntryAction2(
    playback: VocabularyPlaybackController,
    entries: MutableState<List<VocabularyPendingEntry>>,
    inputText: MutableState<String>
): (Int) -> Unit {
    return { index ->
        removeEntry(
            playback = playback,
            entries = entries,
            inputText = inputText,
            index = index
        )
    }
}
