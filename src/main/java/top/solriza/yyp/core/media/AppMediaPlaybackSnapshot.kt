/*
 * Holds one immutable snapshot of playback state; currentMediaItemIndex defaults to -1 when no
 * index is given.
 */
package top.solriza.yyp.core.media

data class AppMediaPlaybackSnapshot(
    val isPlaying: Boolean,
    val playWhenReady: Boolean,
    val playbackState: Int,
    val positionMilliseconds: Long,
    val durationMilliseconds: Long,
    val currentMediaId: String,
    val currentMediaItemIndex: Int = -1,
)
