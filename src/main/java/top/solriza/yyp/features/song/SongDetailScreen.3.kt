package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Playback loop of the song detail screen. It plays the lyric tokens in turn, repeats
// words and sentences as the settings ask, and moves on to the next position or stops
// when the run is no longer current.
//
// Helpers used here, declared elsewhere in this file (SongDetailScreen.2.kt and
// SongDetailScreenKt.kt):
//   fun playbackSettings(state: MutableState<SongPlaybackSettings>): SongPlaybackSettings
//   fun currentDetail(state: MutableState<SongDetail?>): SongDetail?
//   fun isPaused(state: MutableState<Boolean>): Boolean
//   fun setWordActive(state: MutableState<Boolean>, value: Boolean)
//   fun setLineActive(state: MutableState<Boolean>, value: Boolean)
//   fun currentRunId(state: MutableIntState): Int
//   fun setRowIndex(state: MutableIntState, row: Int)
//   fun setColIndex(state: MutableIntState, col: Int)
//   fun setPlaybackMode(state: MutableState<SongPlaybackMode>, mode: SongPlaybackMode)
//   fun finishPlayback(player: SongAudioPlayer, state: MutableIntState, state1: MutableState<Boolean>, state2: MutableState<Boolean>, state3: MutableState<Boolean>, state4: MutableState<SongPlaybackMode>)
//   fun isLastToken(state: MutableState<SongDetail?>, row: Int, col: Int): Boolean
//   fun isLineLocked(row: Int, detail: SongDetail): Boolean
//   suspend fun waitTokenPause(state: MutableIntState, state1: MutableState<Boolean>, playInterval: Float, runId: Int)
//   fun showNotice(state: MutableState<SongDetailNotice?>, notice: SongDetailNotice)
//   fun showVipGuide(session: AuthSession?, state: MutableState<SongDetailNotice?>, detail: SongDetail)
//   fun tokenAt(state: MutableState<SongDetail?>, row: Int, col: Int): SongLyricToken?
//   fun nextPosition(state: MutableState<SongDetail?>, row: Int, col: Int): SongTokenPosition?
//   suspend fun waitWhilePaused(state: MutableState<Boolean>, state1: MutableIntState, runId: Int)
//   fun songNowPlayingSource(detail: SongDetail, token: SongLyricToken, mode: SongPlaybackMode, runId: Int, restart: Boolean = false): AppMediaPlaybackSource
// The word flag is the screen's isPlaying and the line flag its isPreparing.
internal suspend fun runPlayback(
    player: SongAudioPlayer,
    voice: String,
    playbackRunId: MutableIntState,
    detailState: MutableState<SongDetail?>,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    rowIndex: MutableIntState,
    colIndex: MutableIntState,
    playbackMode: MutableState<SongPlaybackMode>,
    paused: MutableState<Boolean>,
    wordActive: MutableState<Boolean>,
    lineActive: MutableState<Boolean>,
    settingsState: MutableState<SongPlaybackSettings>,
    startRow: Int,
    startCol: Int,
    mode: SongPlaybackMode,
    runId: Int,
) {
    // Stops whatever an earlier run left playing before this run starts its own audio.
    player.stop()
    var row = startRow
    var col = startCol
    var sentenceRepeat = 0
    var wordRepeat = 0
    while (true) {
        // A newer run changes the current run id; a stale run returns instead of breaking so it
        // never resets state the newer run now owns.
        if (runId != currentRunId(playbackRunId)) return
        val detail = currentDetail(detailState) ?: break
        if (isLineLocked(row, detail)) {
            showVipGuide(session, noticeState, detail)
            break
        }
        val token = tokenAt(detailState, row, col) ?: break
        setRowIndex(rowIndex, row)
        setColIndex(colIndex, col)
        setPlaybackMode(playbackMode, mode)

        // Highlights only while not paused, so a paused run shows the position without marking it
        // active.
        setWordActive(wordActive, !isPaused(paused))
        setLineActive(lineActive, !isPaused(paused))
        waitWhilePaused(paused, playbackRunId, runId)
        if (runId != currentRunId(playbackRunId)) return

        setWordActive(wordActive, true)
        setLineActive(lineActive, true)
        val source = songNowPlayingSource(detail, token, mode, runId)
        val played = player.playPinyin(token.pinyin, voice, source)
        if (runId != currentRunId(playbackRunId)) return
        // Only the line flag drops after each token; the word flag stays set until the next token
        // or the finish.
        setLineActive(lineActive, false)

        if (!played) {
            showNotice(noticeState, SongDetailNotice.Message(AppStrings.get(R.string.media_891441b45491), AppStrings.get(R.string.media_0e5583843668)))
            break
        }

        // In Word mode row and col never advance, so the same token replays until wordRepeatCount
        // plays are done; a count of 3 gives three plays with a pause only between them, and 0 or
        // 1 gives a single play.
        if (mode == SongPlaybackMode.Word) {
            wordRepeat += 1
            // Settings are read on every pass, so changes made during playback apply to the next
            // step.
            if (wordRepeat >= playbackSettings(settingsState).wordRepeatCount) break
            val interval = playbackSettings(settingsState).playInterval
            waitTokenPause(playbackRunId, paused, interval, runId)
            continue
        }

        val interval = playbackSettings(settingsState).playInterval
        waitTokenPause(playbackRunId, paused, interval, runId)
        if (runId != currentRunId(playbackRunId)) return

        // At the last token of a row in Line mode, col is reset to 0 to replay the row; a
        // sentenceRepeatCount of 2 plays it twice before moving on or stopping.
        if (mode == SongPlaybackMode.Line && isLastToken(detailState, row, col)) {
            sentenceRepeat += 1
            if (sentenceRepeat < playbackSettings(settingsState).sentenceRepeatCount) {
                col = 0
                continue
            }
            if (!playbackSettings(settingsState).autoPlayNext) break
            // The counter is reset so the next row gets its own full set of repeats.
            sentenceRepeat = 0
        }

        // A null position means the end of the lyrics, which ends the run.
        val next = nextPosition(detailState, row, col) ?: break
        row = next.row
        col = next.col
    }
    // Only the run that is still current resets the player and the playback state.
    if (runId == currentRunId(playbackRunId)) {
        finishPlayback(player, playbackRunId, wordActive, paused, lineActive, playbackMode)
    }
}
