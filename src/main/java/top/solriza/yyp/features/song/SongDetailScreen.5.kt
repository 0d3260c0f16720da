/*
 * Plays lyric lines one at a time as synthetic speech through the shared player, and uses
 * playbackId to cancel: once it no longer equals requestId, a newer request has taken over and the
 * loop returns without touching shared state. On each pass the Compose states for line, token,
 * mode, playing and loading are updated so the UI follows the current line. The URL cache is
 * passed on so a line's speech can be fetched once and reused.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Plays lyric lines with synthetic speech starting at startLine, handling repeats, pauses,
// superseded requests and failures, until playback stops or no next line is left.
internal suspend fun runSyntheticSpeechPlayback(
    player: SongAudioPlayer,
    playbackId: MutableIntState,
    detailState: MutableState<SongDetail?>,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    lineState: MutableIntState,
    tokenState: MutableIntState,
    modeState: MutableState<SongPlaybackMode>,
    pausedState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    playbackSettingsState: MutableState<SongPlaybackSettings>,
    startLine: Int,
    mode: SongPlaybackMode,
    requestId: Int
) {
    // Stop any earlier audio so two requests never sound at once.
    player.stop()
    var line = startLine
    var repeated = 0
    while (requestId == playbackId.intValue) {
        val detail = detailState.value
            ?: break
        // A locked line shows the VIP guide and ends playback instead of skipping ahead.
        if (isLineLocked(line, detail)) {
            showVipGuide(session, noticeState, detail)
            break
        }
        val lyricLine = lineAt(detailState, line)
            ?: break
        // The first token is needed to build the now-playing source, so a line with no tokens ends
        // the loop.
        val token = lyricLine.tokens.firstOrNull()
            ?: break
        lineState.intValue = line
        tokenState.intValue = -1
        modeState.value = mode
        playingState.value = !pausedState.value
        loadingState.value = !pausedState.value
        waitWhilePaused(pausedState, playbackId, requestId)
        // Each suspension can let another request take over, so ownership is checked again after
        // every wait, fetch and play.
        if (requestId != playbackId.intValue) return

        val speech = try {
            playingState.value = true
            loadingState.value = true
            syntheticSpeechAudioUrl(syntheticSpeechUrlCache, service, session, lyricLine)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A superseded request still stops, but shows no notice.
            if (requestId == playbackId.intValue) {
                noticeState.value = SongDetailNotice.Message(
                    AppStrings.get(R.string.media_a3d6752c43b0),
                    error.message ?: AppStrings.get(R.string.media_3f22fbc50c8c)
                )
            }
            break
        }
        if (requestId != playbackId.intValue) return
        waitWhilePaused(pausedState, playbackId, requestId)
        if (requestId != playbackId.intValue) return

        playingState.value = true
        loadingState.value = false
        val played = player.playUrl(
            speech,
            songNowPlayingSource(detail, token, mode, requestId, true)
        )
        if (requestId != playbackId.intValue) return
        if (!played) {
            noticeState.value = SongDetailNotice.Message(
                AppStrings.get(R.string.media_891441b45491),
                AppStrings.get(R.string.media_08d65c24ef21)
            )
            break
        }

        // In Line mode with sentenceRepeatCount 3, passes one and two replay the same line. Pass
        // three moves on only if autoPlayNext is set, and then the count resets. Other modes move
        // on after every pass.
        if (mode == SongPlaybackMode.Line) {
            repeated++
            if (repeated < playbackSettingsState.value.sentenceRepeatCount) continue
            if (!playbackSettingsState.value.autoPlayNext) break
            repeated = 0
        }
        line = nextLinePosition(detailState, line)
            ?: break
    }
    // Only the request that still owns playbackId resets the shared state, so it cannot clear a
    // newer request's playback.
    if (requestId == playbackId.intValue) {
        finishPlayback(player, playbackId, playingState, pausedState, loadingState, modeState)
    }
}
