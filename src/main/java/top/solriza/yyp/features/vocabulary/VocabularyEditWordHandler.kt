/*
 * Wraps updateWord as a (String) -> Unit callback, capturing the pin dictionary, playback
 * controller and both states so each new word is passed along with them.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState

internal class VocabularyEditWordHandler(
    private val pinDictionary: VocabularyPinDictionary,
    private val playback: VocabularyPlaybackController,
    private val wordText: MutableState<String>,
    private val draftState: MutableState<VocabularyPendingEntry>,
) : (String) -> Unit {
    override fun invoke(word: String) = updateWord(
        pinDictionary,
        playback,
        wordText,
        draftState,
        word,
    )
}
