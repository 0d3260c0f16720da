/*
 * Drives sequential playback of a word list from Compose state: one call either halts a running
 * session or launches a coroutine that walks the list from a remembered start index. For each
 * word, every playable pronunciation is played through playPronunciationMedia, repeatCount times,
 * with pauses between them. The MutableState holders are shared with the UI, so progress, the
 * current key, errors and the VIP prompt show up as the loop runs. Every path that ends the
 * coroutine normally goes through finishPlayback, and a new session always calls stopPlayback
 * first.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

// Starts or stops batch playback of a word list: walks through each item's playable pronunciations
// with their repeats and pauses, then hands off to the finish helper.
internal fun toggleBatchPlayback(
    lexemes: List<CratWordItem>,
    scope: CoroutineScope,
    isBatchPlaying: MutableState<Boolean>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackFinished: MutableState<CompletableDeferred<Boolean>?>,
    currentKey: MutableState<String>,
    playingLexemeId: MutableState<Int>,
    playbackError: MutableState<String>,
    playbackStartIndex: MutableState<Int>,
    playbackSettingsState: MutableState<CratPlaybackSettings>,
    access: CratAccessPolicy,
    showVipPrompt: MutableState<Boolean>,
    currentIndex: MutableState<Int>,
    ttsEnabled: Boolean,
    voiceFolder: String
) {
    // A second call while a session is active acts as a stop button instead of restarting the
    // session.
    if (isBatchPlaying.value) {
        stopPlayback(
            player = player,
            playbackJob = playbackJob,
            playbackWaiter = playbackFinished,
            currentKey = currentKey,
            playingLexemeId = playingLexemeId,
            isBatchPlaying = isBatchPlaying,
        )
    } else {
        // With an empty list nothing is reset, and lastIndex would be -1, which would make the
        // coerceIn below fail.
        if (lexemes.isEmpty()) return
        stopPlayback(
            player = player,
            playbackJob = playbackJob,
            playbackWaiter = playbackFinished,
            currentKey = currentKey,
            playingLexemeId = playingLexemeId,
            isBatchPlaying = isBatchPlaying,
        )
        playbackError.value = ""
        isBatchPlaying.value = true
        // Keeps a stale resume index valid: a stored 12 with five words starts at index 4.
        val startIndex = playbackStartIndex.value.coerceIn(0, lexemes.lastIndex)
        // The settings are read once here, so repeats and pauses stay fixed for the whole session,
        // although the state object itself is still passed to playPronunciationMedia.
        val playbackSettings = playbackSettingsState.value
        playbackJob.value = scope.launch {
            var playedCount = 0
            for (lexemeIndex in startIndex until lexemes.size) {
                val lexeme = lexemes[lexemeIndex]
                // withIndex runs before filter so the original pronunciation positions survive for
                // pronunciationKey and the now-playing source.
                val pronunciations = lexeme.pronunciations.withIndex().filter { (_, p) -> canPlay(p) }
                if (pronunciations.isEmpty()) continue
                // Non-VIP users may only batch-play a limited number of words
                if (!access.isVip && access.batchPlayLimit > 0 && playedCount >= access.batchPlayLimit) {
                    showVipPrompt.value = true
                    // Breaking out of the loop still reaches the finishPlayback call after it.
                    break
                }
                if (!access.isVip && access.batchPlayLimit > 0) {
                    playedCount += 1
                }
                // Recording the index here lets a later toggle resume from this word.
                playbackStartIndex.value = lexemeIndex
                currentIndex.value = lexemeIndex
                playingLexemeId.value = lexeme.id
                repeat(playbackSettings.repeatCount) {
                    pronunciations.forEach { (pronunciationIndex, pronunciation) ->
                        currentKey.value = pronunciationKey(lexeme, pronunciationIndex)
                        val nowPlaying = cratWordNowPlayingSource(
                            lexeme, pronunciation, lexemeIndex, it, pronunciationIndex,
                        )
                        val played = playPronunciationMedia(
                            access, ttsEnabled,
                            playbackSettingsState, player, playbackFinished, voiceFolder, pronunciation, nowPlaying,
                        )
                        if (!played) {
                            playbackError.value = AppStrings.get(R.string.learning_crat_char_learning_screen_78dfeae8)
                            finishPlayback(
                                player = player,
                                playbackJob = playbackJob,
                                playbackWaiter = playbackFinished,
                                currentKey = currentKey,
                                playingLexemeId = playingLexemeId,
                                isBatchPlaying = isBatchPlaying,
                            )
                            // Returning here skips the rest of the list and the final
                            // finishPlayback call, which has already run.
                            return@launch
                        }
                        // Each pronunciation is followed by a pause. For example, with
                        // pauseSeconds 1.5 the delay is 1500 ms.
                        delay((playbackSettings.pauseSeconds * 1000f).toLong())
                    }
                    // The extra pause between repeats is skipped after the last repeat. With
                    // repeatCount 2 and two pronunciations, the order is play, wait, play, wait,
                    // wait, play, wait, play, wait.
                    if (it < playbackSettings.repeatCount - 1) {
                        delay((playbackSettings.pauseSeconds * 1000f).toLong())
                    }
                }
                // This pause after each word runs even when repeatCount is 0 and nothing was
                // played.
                delay((playbackSettings.pauseSeconds * 1000f).toLong())
            }
            finishPlayback(
                player = player,
                playbackJob = playbackJob,
                playbackWaiter = playbackFinished,
                currentKey = currentKey,
                playingLexemeId = playingLexemeId,
                isBatchPlaying = isBatchPlaying,
            )
        }
    }
}
