package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Plays lyric lines with synthetic speech starting at startLine, handling repeats, pauses,
// superseded requests and failures, until playback stops or no next line is left.
private suspend fun runSyntheticSpeechPlayback(
    player: SongAudioPlayer,
    playbackId: MutableIntState,
    detailState: MutableState<SongDetail>,
    session: AuthSession,
    noticeState: MutableState<SongDetailNotice>,
    lineState: MutableIntState,
    tokenState: MutableIntState,
    modeState: MutableState<SongPlaybackMode>,
    pausedState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    voiceMap: Map<String, String>,
    service: SongService,
    playbackSettingsState: MutableState<SongPlaybackSettings>,
    startLine: Int,
    mode: SongPlaybackMode,
    requestId: Int
) {
    // Stops any earlier audio before this request starts.
    player.stop()
    var line = startLine
    var repeated = 0
    while (requestId == playbackId.lambda43()) {
        val detail = detailState.lambda10()
            ?: break
        if (isLineLocked(line, detail)) {
            showVipGuide(session, noticeState, detail)
            break
        }
        val lyricLine = detailState.lineAt(line)
            ?: break
        val token = lyricLine.tokens.firstOrNull()
            ?: break
        lineState.lambda26(line)
        tokenState.lambda29(-1)
        modeState.lambda41(mode)
        // While paused, the line is shown as selected but not playing or loading.
        playingState.lambda32(!pausedState.lambda34())
        loadingState.lambda38(!pausedState.lambda34())
        waitWhilePaused(pausedState, playbackId, requestId)
        // A newer request has taken over; return instead of break so finishPlayback is skipped.
        if (requestId != playbackId.lambda43()) return

        val speech = try {
            playingState.lambda32(true)
            loadingState.lambda38(true)
            syntheticSpeechAudioUrl(voiceMap, service, session, lyricLine)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Failures of a superseded request show no notice.
            if (requestId == playbackId.lambda43()) {
                noticeState.lambda59(
                    SongDetailNotice.Message(
                        AppStrings.get(R.string.media_a3d6752c43b0),
                        error.message ?: AppStrings.get(R.string.media_3f22fbc50c8c)
                    )
                )
            }
            break
        }
        if (requestId != playbackId.lambda43()) return
        waitWhilePaused(pausedState, playbackId, requestId)
        if (requestId != playbackId.lambda43()) return

        playingState.lambda32(true)
        loadingState.lambda38(false)
        val played = player.playUrl(
            speech,
            detail.songNowPlayingSource(token, mode, requestId, true)
        )
        if (requestId != playbackId.lambda43()) return
        if (!played) {
            noticeState.lambda59(
                SongDetailNotice.Message(
                    AppStrings.get(R.string.media_891441b45491),
                    AppStrings.get(R.string.media_08d65c24ef21)
                )
            )
            break
        }

        if (mode == SongPlaybackMode.Line) {
            // In Line mode the same line replays; with sentenceRepeatCount 3 it plays three times
            // before moving on, and 0 or 1 plays it once.
            repeated++
            if (repeated < playbackSettingsState.lambda7().sentenceRepeatCount) continue
            if (!playbackSettingsState.lambda7().autoPlayNext) break
            repeated = 0
        }
        line = detailState.nextLinePosition(line)
            ?: break
    }
    // Only the still-current request resets shared playback state, so a superseded run never
    // clears state now owned by a newer request.
    if (requestId == playbackId.lambda43()) {
        finishPlayback(player, playbackId, playingState, pausedState, loadingState, modeState)
    }
}
