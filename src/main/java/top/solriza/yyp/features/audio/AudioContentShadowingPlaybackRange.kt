/*
 * A playback span given by start and end times in milliseconds.
 */
package top.solriza.yyp.features.audio

data class AudioContentShadowingPlaybackRange(
    val startMilliseconds: Long,
    val endMilliseconds: Long,
)
