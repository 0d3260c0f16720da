/*
 * Holds one queue entry, where only the URL is required and every other text, timing, resource ID
 * and argument field defaults to an empty string, zero or an empty list.
 */
package top.solriza.yyp.core.media

/**
 * As a data class, items with equal fields compare equal, and copy() can change single fields
 * while keeping the rest.
 */
data class RemoteSpeechQueueItem(
    val url: String,
    val mediaId: String = "",
    val title: String = "",
    val subtitle: String = "",
    val mediaCardSubtitle: String = "",
    val artworkUrl: String = "",
    val durationHintMilliseconds: Long = 0L,
    val delayAfterMilliseconds: Long = 0L,
    val productPath: String = "",
    val titleResourceId: Int = 0,
    val subtitleResourceId: Int = 0,
    val mediaCardSubtitleResourceId: Int = 0,
    val titleResourceArgs: List<String> = emptyList(),
    val subtitleResourceArgs: List<String> = emptyList(),
    val mediaCardSubtitleResourceArgs: List<String> = emptyList()
)
