/*
 * Plays spoken pronunciations of check-in words through a RemoteSpeechSequencePlayer and mirrors
 * its progress into Compose state for the UI. The public play methods build a token queue and pass
 * it to startQueue, which resets state, maps each token to a RemoteSpeechQueueItem and starts the
 * player. Player callbacks map reported indices back into that queue to update the current token,
 * playing flags and error text. A generation counter, raised on every stop and start, is built
 * into each media id so that runs get distinct ids. The top-level function formats a readable
 * subtitle with the same step and repeat arithmetic.
 */
package top.solriza.yyp.features.checkin

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechQueueItem
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer

class CheckinWordPlaybackController(context: Context? = null) {
    /**
     * Raised by stop, release and startQueue, so each start raises it by two in total.
     */
    private var generation: Int = 0
    /**
     * Tokens in play order, indexed by the player's item callbacks; emptying it makes later state
     * callbacks no-ops.
     */
    private var queue: List<CheckinRubyToken> = emptyList()
    private var voiceFolder: String = "neoi"
    /**
     * Read by toQueueItem as each item's trailing delay, so startQueue sets it before building
     * items.
     */
    private var intervalMillis: Long = 260L
    /**
     * Callbacks are bound once here; a null context is passed through as null.
     */
    private val player = RemoteSpeechSequencePlayer(
        context = context?.applicationContext,
        onItemChanged = ::handleItemChanged,
        onPlaybackEnded = ::finish,
        onPlaybackError = ::handleError,
        onPlaybackStateChanged = ::handlePlaybackStateChanged
    )
    var isPlaying by mutableStateOf(false)
        private set
    var isPreparing by mutableStateOf(false)
        private set
    var isSequencePlaying by mutableStateOf(false)
        private set
    var currentTokenId by mutableStateOf("")
        private set
    var errorMessage by mutableStateOf("")
        private set

    fun playSingle(
        token: CheckinRubyToken,
        voiceFolder: String,
        repeatCount: Int,
        intervalMillis: Int
    ): Boolean {
        // Returns false without stopping current playback or setting errorMessage, unlike
        // playSequence.
        if (token.primaryPinyin.isBlank()) return false
        // Repeats are clamped to the settings' range, and the same token is queued that many times.
        val safeRepeatCount = repeatCount.coerceIn(CheckinDetailSettings.RepeatCountRange)
        // Repeat count 3 gives the queue [token, token, token].
        val nextQueue = (1..safeRepeatCount).map { token }
        return startQueue(
            nextQueue = nextQueue,
            voiceFolder = voiceFolder,
            intervalMillis = intervalMillis,
            nowPlayingContext = null
        )
    }

    fun playSequence(
        tokens: List<CheckinRubyToken>,
        voiceFolder: String,
        repeatCount: Int,
        intervalMillis: Int,
        nowPlayingTitle: String,
        nowPlayingDate: String
    ): Boolean {
        // Tokens without pinyin are dropped, so indices and itemsPerRepeat count only playable
        // words.
        val wordTokens = tokens.filter { it.primaryPinyin.isNotBlank() }
        if (wordTokens.isEmpty()) {
            // Playback already running is left untouched, because stop is not called on this path.
            errorMessage = AppStrings.get(R.string.media_2b13f068fc5e)
            return false
        }
        val safeRepeatCount = repeatCount.coerceIn(CheckinDetailSettings.RepeatCountRange)
        // The whole list repeats as a block: tokens A, B with repeat 2 give A, B, A, B.
        val nextQueue = buildList {
            repeat(safeRepeatCount) {
                addAll(wordTokens)
            }
        }
        return startQueue(
            nextQueue = nextQueue,
            voiceFolder = voiceFolder,
            intervalMillis = intervalMillis,
            nowPlayingContext = CheckinWordNowPlayingContext(
                title = nowPlayingTitle,
                date = nowPlayingDate,
                itemsPerRepeat = wordTokens.size,
                repeatCount = safeRepeatCount
            )
        )
    }

    /**
     * Clearing the queue before player.stop makes any state callback that stop triggers return
     * early.
     */
    fun stop() {
        generation += 1
        queue = emptyList()
        isPlaying = false
        isPreparing = false
        isSequencePlaying = false
        currentTokenId = ""
        player.stop()
    }

    /**
     * Same reset as stop, but the player is released rather than stopped.
     */
    fun release() {
        generation += 1
        queue = emptyList()
        player.release()
        isPlaying = false
        isPreparing = false
        isSequencePlaying = false
        currentTokenId = ""
    }

    private fun startQueue(
        nextQueue: List<CheckinRubyToken>,
        voiceFolder: String,
        intervalMillis: Int,
        nowPlayingContext: CheckinWordNowPlayingContext?
    ): Boolean {
        // Stops the previous run first so its queue and flags cannot mix with the new one.
        stop()
        val finalQueue = nextQueue
        queue = finalQueue
        this.voiceFolder = voiceFolder.ifBlank { "neoi" }
        // Clamped to the settings' range, so a value of 50 becomes 100.
        this.intervalMillis = intervalMillis.coerceIn(CheckinDetailSettings.WordPlaybackIntervalRange).toLong()
        // The new value is baked into every mediaId of this run.
        generation += 1
        errorMessage = ""
        isPlaying = true
        isPreparing = true
        isSequencePlaying = nowPlayingContext != null
        // Shows the first token at once, before the player reports any item change.
        currentTokenId = finalQueue.firstOrNull()?.id.orEmpty()
        val items = finalQueue.mapIndexed { index, token -> token.toQueueItem(index, generation, nowPlayingContext) }
        // Only sequences carrying a now-playing context go through playItems; single words use
        // playLocalItems.
        val started = if (nowPlayingContext != null) {
            player.playItems(items)
        } else {
            player.playLocalItems(items)
        }
        // A refused start resets all flags; errorMessage stays as set by any error callback.
        if (!started) {
            finish()
        }
        return started
    }

    /**
     * finish does not clear errorMessage, so the message survives until the next start.
     */
    private fun handleError(message: String) {
        errorMessage = message
        finish()
    }

    private fun handleItemChanged(index: Int) {
        // An out-of-range index yields an empty id and leaves the flags unchanged.
        currentTokenId = queue.getOrNull(index)?.id.orEmpty()
        if (currentTokenId.isNotBlank()) {
            isPlaying = true
            isPreparing = true
        }
    }

    private fun handlePlaybackStateChanged(isPlaying: Boolean, isPreparing: Boolean) {
        if (queue.isEmpty()) return
        // Preparing counts as playing for the UI.
        this.isPlaying = isPlaying || isPreparing
        this.isPreparing = isPreparing
    }

    /**
     * Unlike stop, this neither bumps generation nor calls the player, and it keeps errorMessage.
     */
    private fun finish() {
        queue = emptyList()
        isPlaying = false
        isPreparing = false
        isSequencePlaying = false
        currentTokenId = ""
    }

    private fun CheckinRubyToken.toQueueItem(index: Int, activeGeneration: Int, nowPlayingContext: CheckinWordNowPlayingContext?): RemoteSpeechQueueItem {
        // Resource id and format args for the item's metadata line
        val metadata: Pair<Int, List<String>> = if (nowPlayingContext != null) {
            // Floors of 1 prevent division by zero. With 3 items and 2 repeats, index 4 gives step
            // 5 of 6 in repeat ((5 - 1) / 3) + 1 = 2.
            val stepsPerRepeat = nowPlayingContext.itemsPerRepeat.coerceAtLeast(1)
            val totalRepeats = nowPlayingContext.repeatCount.coerceAtLeast(1)
            val totalSteps = stepsPerRepeat * totalRepeats
            val stepIndex = (index + 1).coerceIn(1, totalSteps)
            val repeatIndex = ((stepIndex - 1) / stepsPerRepeat) + 1
            val date = nowPlayingContext.date.trim()
            // A date of "d" becomes the prefix "d · "; a blank date becomes "".
            val datePrefix = date.takeIf { it.isNotBlank() }?.let { "$it · " }.orEmpty()
            val word = plainText.trim().takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()
            val progress = "$stepIndex/$totalSteps"
            if (totalRepeats > 1) {
                R.string.media_checkin_word_repeat_metadata to listOf(datePrefix, repeatIndex.toString(), word, progress)
            } else {
                R.string.media_checkin_word_metadata to listOf(datePrefix, word, progress)
            }
        } else if (plainText.isBlank()) {
            R.string.media_04c16562af30 to listOf((index + 1).toString())
        } else {
            0 to emptyList()
        }
        return RemoteSpeechQueueItem(
            url = AppConfig.wordAudioUrl(pinyin = primaryPinyin, voiceFolder = voiceFolder),
            mediaId = "checkin-word-$activeGeneration-$index",
            title = nowPlayingContext?.title?.trim().orEmpty(),
            titleResourceId = if (nowPlayingContext?.title?.trim().isNullOrBlank()) R.string.media_c75c75c8bc32 else 0,
            subtitle = plainText,
            delayAfterMilliseconds = intervalMillis,
            subtitleResourceId = metadata.first,
            mediaCardSubtitleResourceId = if (nowPlayingContext != null) metadata.first else 0,
            subtitleResourceArgs = metadata.second,
            mediaCardSubtitleResourceArgs = if (nowPlayingContext != null) metadata.second else emptyList()
        )
    }

}

internal fun buildCheckinWordMediaCardSubtitle(
    date: String,
    tokenText: String,
    itemIndex: Int,
    itemsPerRepeat: Int,
    repeatCount: Int
): String {
    // With itemsPerRepeat 3, repeatCount 2, itemIndex 0, date "d" and token "w", the result is "d
    // · label(1) · w · 1/6".
    val stepsPerRepeat = itemsPerRepeat.coerceAtLeast(1)
    val totalRepeats = repeatCount.coerceAtLeast(1)
    val totalSteps = stepsPerRepeat * totalRepeats
    val stepIndex = (itemIndex + 1).coerceIn(1, totalSteps)
    val repeatIndex = ((stepIndex - 1) / stepsPerRepeat) + 1
    val playbackLabel = if (totalRepeats > 1) {
        AppStrings.get(R.string.media_b3f1b3373ab3, repeatIndex)
    } else {
        AppStrings.get(R.string.media_8be7860f9816)
    }
    return buildList {
        // Blank date and token are omitted, while the label and progress are always present.
        date.trim().takeIf { it.isNotBlank() }?.let(::add)
        add(playbackLabel)
        tokenText.trim().takeIf { it.isNotBlank() }?.let(::add)
        add("$stepIndex/$totalSteps")
    }.joinToString(separator = " · ")
}
