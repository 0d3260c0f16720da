/*
 * Pairs a clip URL with optional background media metadata; a null source means plain URL
 * playback.
 */
package top.solriza.yyp.features.zicourse

import top.solriza.yyp.core.media.AppMediaPlaybackSource

internal data class ZiCoursePlaybackQueueItem(
    val url: String,
    val source: AppMediaPlaybackSource?
)
