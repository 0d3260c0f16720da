/*
 * Holds one playback queue entry: a word with its jyutping, segment index, delay after playback in
 * milliseconds, and display texts.
 */
package top.solriza.yyp.features.vocabulary

internal data class VocabularyPlaybackQueueItem(
    val key: String,
    val segmentIndex: Int,
    val word: String,
    val jyutping: String,
    val delayAfterMs: Long,
    val title: String,
    val subtitle: String,
    val titleResourceId: Int = 0,
    val subtitleResourceId: Int = 0
)
