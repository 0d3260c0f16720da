/*
 * Plays a word's pronunciation from a remote URL a chosen number of times and exposes the active
 * word and its repeat progress as Compose state. play builds the URL from the pinyin and the voice
 * saved in preferences, and playNextRepeat starts each pass. When a pass ends, the player's
 * callback schedules the next pass on the main handler after a short pause, until no passes
 * remain. stop cancels pending passes and clears all state, and it is also used by error handling
 * and by release.
 */
package top.solriza.yyp.core.media

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.solriza.yyp.core.config.AppConfig

internal class MediaSubtitleWordPlaybackController(
    context: Context,
    private val onError: (String) -> Unit,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The voice is read once at construction. "male" or "jyutnet" selects jyutnet, and anything
     * else, including the default "female", selects neoi. A changed setting therefore applies only
     * to a new controller.
     */
    private val voiceFolder = run {
        val storedVoice = context.applicationContext
            .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .getString(VoiceSchemeKey, "female")
            .orEmpty()
            .trim()
            .lowercase()
        when (storedVoice) {
            "male", "jyutnet" -> "jyutnet"
            else -> "neoi"
        }
    }
    private val player = RemoteSpeechAudioPlayer(
        onPlaybackEnded = ::handlePlaybackEnded,
        onPlaybackError = { message ->
            stop()
            onError(message)
        },
    )
    var activeWordId by mutableStateOf<String?>(null)
        private set
    var currentRepeatCount by mutableStateOf(0)
        private set
    var totalRepeatCount by mutableStateOf(0)
        private set
    private var currentAudioUrl = ""
    private var remainingRepeatCount = 0

    fun play(wordId: String, rawPinyin: String, repeatCount: Int = 1) {
        // Only the text before the first slash is used, so "si1/si3" plays "si1".
        val pinyin = rawPinyin.substringBefore("/").trim()
        if (pinyin.isBlank()) return
        // Calling play again for the word that is already playing stops it instead.
        if (activeWordId == wordId) {
            stop()
            return
        }

        stop()
        activeWordId = wordId
        currentAudioUrl = AppConfig.wordAudioUrl(pinyin, voiceFolder)
        // The count is clamped to 1..5, so 0 gives one pass and 9 gives five.
        totalRepeatCount = repeatCount.coerceIn(MinRepeatCount, MaxRepeatCount)
        remainingRepeatCount = totalRepeatCount
        // If the first pass cannot start, all state is reset.
        if (!playNextRepeat()) {
            stop()
        }
    }

    fun stop() {
        mainHandler.removeCallbacksAndMessages(null)
        player.stop()
        activeWordId = null
        currentRepeatCount = 0
        totalRepeatCount = 0
        currentAudioUrl = ""
        remainingRepeatCount = 0
    }

    // stop() cancels a pending repeat and resets the state before the player is released.
    fun release() {
        stop()
        player.release()
    }

    private fun handlePlaybackEnded() {
        // With no active word or no passes left, the state is cleared without touching the player.
        if (activeWordId == null || currentAudioUrl.isBlank() || remainingRepeatCount <= 0) {
            activeWordId = null
            currentRepeatCount = 0
            totalRepeatCount = 0
            currentAudioUrl = ""
            remainingRepeatCount = 0
            return
        }

        // The next pass starts after 200 ms. stop removes this pending callback, so a stopped word
        // does not resume.
        mainHandler.postDelayed(
            {
                if (!playNextRepeat()) {
                    stop()
                }
            },
            RepeatIntervalMilliseconds,
        )
    }

    private fun playNextRepeat(): Boolean {
        if (currentAudioUrl.isBlank() || remainingRepeatCount <= 0) return false
        // The pass number is 1-based. With a total of 3, it reads 1, 2 and then 3 as the remaining
        // count falls from 3 to 1.
        currentRepeatCount = totalRepeatCount - remainingRepeatCount + 1
        remainingRepeatCount -= 1
        return player.play(currentAudioUrl)
    }

    private companion object {
        const val PreferencesName = "yyp_settings"
        const val VoiceSchemeKey = "voice_scheme"
        const val RepeatIntervalMilliseconds = 200L
        const val MinRepeatCount = 1
        const val MaxRepeatCount = 5
    }
}
