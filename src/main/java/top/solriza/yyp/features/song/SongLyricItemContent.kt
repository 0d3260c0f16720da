/*
 * Renders one lyric row for a LazyList item: called with an index, it looks up the line in items,
 * builds the line and token tap handlers, and draws SongLyricLineRow centered and capped at
 * maxWidth, followed by a divider unless the line is the last of visibleLines. Playback state
 * lives in MutableState and MutableIntState holders owned outside this class. Reading them during
 * composition makes each row recompose when the active line, token, playing flag or settings
 * change. The same holders go to PlayLineAction and PlayTokenAction, so the actions of every row
 * share one set of playback state.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography

// 持有行数据和行为定义，仅在 LazyList 的 itemContent 回调中用于渲染每行歌词
internal class SongLyricItemContent(
    private val items: List<SongLyricLine>,
    private val visibleLines: List<SongLyricLine>,
    private val maxWidth: Dp,
    private val current: SongDetail,
    private val displayStyle: RubyTokenDisplayStyle,
    private val pinyinScheme: RubyPinyinScheme,
    private val lyricTypography: RubyTokenTypography,
    private val audioPlayer: SongAudioPlayer,
    private val session: AuthSession?,
    private val coroutineScope: CoroutineScope,
    private val syntheticSpeechUrlCache: MutableMap<String, String>,
    private val service: SongService,
    private val settings: MutableState<SongPlaybackSettings>,
    private val currentLine: MutableIntState,
    private val currentToken: MutableIntState,
    private val isPlaying: MutableState<Boolean>,
    private val playbackMode: MutableState<SongPlaybackMode>,
    private val isPlaybackPaused: MutableState<Boolean>,
    private val isPreparing: MutableState<Boolean>,
    private val detailState: MutableState<SongDetail?>,
    private val noticeState: MutableState<SongDetailNotice?>,
    private val playbackSession: MutableIntState,
    private val voiceFolder: String,
) {

    /**
     * Meant as the itemContent body; index must be a valid position in items, not in visibleLines.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexing throws if index is outside items, so the list count given to the LazyList must
        // match items.size.
        val line = items[index]
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            // The lock flag is computed from the row and the current detail on every
            // recomposition, so it follows changes to current.
            val isLineLocked = isLineLocked(line.row, current)
            val showLinePlayButton = settings.value.showPlayButton
            // Reading intValue and value here in composition subscribes this item, so a change of
            // the active line or token recomposes the visible rows.
            val currentLineValue = currentLine.intValue
            val currentTokenValue = currentToken.intValue
            val isPlayingValue = isPlaying.value
            val displayStyleValue = displayStyle
            val pinyinSchemeValue = pinyinScheme
            val lyricTypographyValue = lyricTypography
            // Keyed on line, so a row reused for a different line gets a fresh action instead of
            // one bound to the previous line.
            val onLinePlay =
                remember(
                    audioPlayer,
                    session,
                    coroutineScope,
                    syntheticSpeechUrlCache,
                    service,
                    line,
                ) {
                    // The holders themselves are passed, not their current values, which is why
                    // they need not be remember keys.
                    PlayLineAction(
                        line = line,
                        isPlaying = isPlaying,
                        playbackMode = playbackMode,
                        currentLine = currentLine,
                        audioPlayer = audioPlayer,
                        isPlaybackPaused = isPlaybackPaused,
                        isPreparing = isPreparing,
                        currentToken = currentToken,
                        coroutineScope = coroutineScope,
                        detail = detailState,
                        session = session,
                        notice = noticeState,
                        playbackSession = playbackSession,
                        settings = settings,
                        syntheticSpeechUrlCache = syntheticSpeechUrlCache,
                        service = service,
                        voiceFolder = voiceFolder,
                    )
                }
            // Not keyed on line, so one token action is kept per item until the session, player,
            // scope, cache or service changes.
            val onLineSpeak =
                remember(
                    session,
                    audioPlayer,
                    coroutineScope,
                    syntheticSpeechUrlCache,
                    service,
                ) {
                    PlayTokenAction(
                        coroutineScope = coroutineScope,
                        detail = detailState,
                        session = session,
                        notice = noticeState,
                        audioPlayer = audioPlayer,
                        playbackSession = playbackSession,
                        isPlaying = isPlaying,
                        isPlaybackPaused = isPlaybackPaused,
                        isPreparing = isPreparing,
                        playbackMode = playbackMode,
                        currentLine = currentLine,
                        currentToken = currentToken,
                        settings = settings,
                        syntheticSpeechUrlCache = syntheticSpeechUrlCache,
                        service = service,
                        voiceFolder = voiceFolder,
                    )
                }
            // The row gets plain snapshot values for display and the two remembered actions for
            // taps.
            SongLyricLineRow(
                modifier = Modifier.widthIn(max = maxWidth),
                line = line,
                locked = isLineLocked,
                showPlayButton = showLinePlayButton,
                activeLine = currentLineValue,
                activeToken = currentTokenValue,
                isPlaying = isPlayingValue,
                displayStyle = displayStyleValue,
                pinyinScheme = pinyinSchemeValue,
                typography = lyricTypographyValue,
                onLineTap = onLinePlay,
                onTokenTap = onLineSpeak,
            )
        }
        // No divider after the last visible line
        if (visibleLines.lastOrNull()?.id != line.id) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // Width is capped the same way as the row above, so the divider lines up with the
                // lyric text.
                HorizontalDivider(
                    modifier = Modifier.widthIn(max = maxWidth),
                    color = SongOutlineColor,
                )
            }
        }
    }
}
