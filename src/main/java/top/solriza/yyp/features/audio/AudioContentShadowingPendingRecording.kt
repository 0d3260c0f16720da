/*
 * Identifies a pending recording by content id and paragraph key.
 */
package top.solriza.yyp.features.audio

internal data class AudioContentShadowingPendingRecording(
    val contentId: String,
    val paragraphKey: String,
)
