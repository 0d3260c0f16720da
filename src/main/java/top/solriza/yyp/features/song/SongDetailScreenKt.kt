/*
 * Helpers for the song detail screen. One scrolls a lazy list until a given lyric line is centred,
 * and the other builds the media source that describes playback of a song token in a given mode.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import top.solriza.yyp.R
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import kotlin.math.abs

internal suspend fun centerSongLine(listState: LazyListState, itemIndex: Int) {
    if (itemIndex < 0) return
    // If the item is not laid out yet, scroll it into view first. Give up if it is still not
    // visible after a frame.
    val visible = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == itemIndex } ?: run {
        listState.animateScrollToItem(itemIndex)
        // Wait one frame so the layout info reflects the new scroll position.
        withFrameNanos { }
        listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == itemIndex } ?: return
    }
    val layoutInfo = listState.layoutInfo
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
    val itemCenter = visible.offset + visible.size / 2
    // For example, a viewport of 0..800 has its centre at 400. An item at offset 500 with size 100
    // has its centre at 550, giving a delta of 150.
    val delta = (itemCenter - viewportCenter).toFloat()
    // Differences of one pixel or less skip the animation.
    if (!(abs(delta) > 1f)) return
    listState.animateScrollBy(delta)
}

internal fun songNowPlayingSource(
    detail: SongDetail,
    token: SongLyricToken,
    mode: SongPlaybackMode,
    sessionId: Int,
    syntheticSpeech: Boolean = false,
): AppMediaPlaybackSource = AppMediaPlaybackSource(
    "song-${detail.uuid}-$sessionId-${mode.name}-${token.row}-${token.col}",
    "",
    detail.displayTitle,
    subtitleResourceId = if (syntheticSpeech) {
        R.string.media_song_speech_metadata
    } else {
        when (mode) {
            SongPlaybackMode.All -> R.string.media_song_all_metadata
            SongPlaybackMode.Line -> R.string.media_song_line_metadata
            SongPlaybackMode.Word -> R.string.media_song_word_metadata
            SongPlaybackMode.None -> R.string.media_song_metadata
        }
    },
    subtitleResourceArgs = listOf(
        detail.singer.trim().takeIf { it.isNotBlank() }?.let { "$it · " } ?: "",
        token.text.trim().takeIf { it.isNotBlank() }?.let { " · $it" } ?: "",
    ),
)
