/*
 * Holds the Compose-observable playback state for the text-to-Jyutping screen and drives two
 * players: a one-shot player for single tokens and candidate readings, and a queue player for
 * full-text and single-line runs. Sequence runs build a plan from the current settings and access
 * policy. They keep the plan's items so queue index callbacks can map back to a token and row, and
 * they clear all sequence state on end, error or stop. prepare should run before playback so that
 * the settings and access policy reflect the user.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer

/**
 * 文读拼播放控制器。
 *
 * 封装单字/整段/单行播放、停止、暂停继续和 VIP 播放限制。
 * 整段播放按行号和列号连续推进；无音频 token 跳过。
 */
class TextToJyutpingPlaybackController(
    context: Context,
) {
    private val appContext = context.applicationContext
    private val settingsStore = TextToJyutpingPlaybackSettingsStore(appContext)
    private var accessPolicy = TextToJyutpingAccessPolicy()
    /**
     * Items of the running plan, indexed in step with the queue player's item index.
     */
    private var sequenceItems: List<TextToJyutpingSequenceItem> = emptyList()
    private var sequenceLimited = false
    /**
     * Bumped for each new sequence so media ids from different runs differ.
     */
    private var sequenceSessionId = 0

    var settings by mutableStateOf(TextToJyutpingPlaybackSettings.Default)
        private set
    var activeTokenId by mutableStateOf("")
        private set
    var candidatePlayingPin by mutableStateOf("")
        private set
    var message by mutableStateOf("")
        private set
    var mode by mutableStateOf(TextToJyutpingPlaybackMode.None)
        private set
    var currentRow by mutableStateOf(-1)
        private set
    var isSequenceActive by mutableStateOf(false)
        private set
    var isSequencePaused by mutableStateOf(false)
        private set

    private val audioPlayer = RemoteSpeechAudioPlayer(
        onPlaybackEnded = {
            activeTokenId = ""
            candidatePlayingPin = ""
        },
        onPlaybackError = {
            activeTokenId = ""
            candidatePlayingPin = ""
            message = it
        },
    )
    /**
     * Item changes update the highlighted token and row; an index with no matching item is
     * ignored.
     */
    private val sequencePlayer = RemoteSpeechSequencePlayer(
        context = appContext,
        onItemChanged = { index ->
            sequenceItems.getOrNull(index)?.let { item ->
                activeTokenId = item.tokenId
                currentRow = item.row
            }
        },
        onPlaybackEnded = {
            handleSequenceEnded()
        },
        onPlaybackError = {
            clearSequenceState()
            message = it
        },
    )

    fun prepare(nextAccessPolicy: TextToJyutpingAccessPolicy) {
        accessPolicy = nextAccessPolicy
        settings = settingsStore.load(nextAccessPolicy)
    }

    /**
     * Settings are normalized against the current policy before being shown and persisted, so the
     * stored copy matches the visible one.
     */
    fun updateSettings(nextSettings: TextToJyutpingPlaybackSettings) {
        val normalized = nextSettings.applying(accessPolicy)
        settings = normalized
        settingsStore.save(normalized, accessPolicy)
    }

    fun reset() {
        stop()
        message = ""
    }

    fun stop() {
        audioPlayer.stop()
        // Items are emptied before the queue player stops, so if an item-change callback fires
        // during the stop it finds no item and leaves the highlight alone.
        sequenceItems = emptyList()
        sequencePlayer.stop()
        clearSequenceState()
        candidatePlayingPin = ""
    }

    fun release() {
        sequenceItems = emptyList()
        audioPlayer.release()
        sequencePlayer.release()
        clearSequenceState()
        candidatePlayingPin = ""
    }

    /** 单字点按播放；顺序播放中点按单字则从该字起重新顺序播放。 */
    fun playToken(token: TextToJyutpingToken, result: TextToJyutpingResult, title: String) {
        if (!token.isPlayable) return
        // During a sequence, a tap restarts playback from the tapped token. A running line run
        // stays on that token's row, and any other run continues through the full text.
        if (isSequenceActive) {
            val shouldJoinFullPlayback = mode == TextToJyutpingPlaybackMode.Line
            startSequence(
                result = result,
                title = title,
                nextMode = if (shouldJoinFullPlayback) TextToJyutpingPlaybackMode.Line else TextToJyutpingPlaybackMode.Full,
                lineId = if (shouldJoinFullPlayback) token.row else null,
                startRow = token.row,
                startCol = token.col,
            )
            return
        }
        // Tapping the token that is already playing alone acts as a stop toggle.
        if (activeTokenId == token.id) {
            stop()
            return
        }
        stop()
        message = ""
        if (audioPlayer.play(
                AppConfig.wordAudioUrl(
                    token.primaryPin,
                    settingsStore.loadVoiceFolder()
                )
            )
        ) {
            // The highlight is set only if the player accepted the URL.
            activeTokenId = token.id
        }
    }

    /** 点击候选读音播放对应音节音频。 */
    fun playCandidatePin(pin: String) {
        val cleanPin = pin.trim()
        if (cleanPin.isEmpty()) return
        // The comparison uses the trimmed pin, so surrounding spaces don't defeat the stop toggle.
        if (candidatePlayingPin == cleanPin) {
            stop()
            return
        }
        stop()
        message = ""
        if (audioPlayer.play(
                AppConfig.wordAudioUrl(
                    cleanPin,
                    settingsStore.loadVoiceFolder()
                )
            )
        ) {
            candidatePlayingPin = cleanPin
        }
    }

    /** 结果卡片播放键：空闲播放全文，播放中切换暂停/继续。 */
    fun toggleFullPlayback(result: TextToJyutpingResult, title: String) {
        if (isSequenceActive) {
            togglePaused()
            return
        }
        startSequence(result = result, title = title, nextMode = TextToJyutpingPlaybackMode.Full)
    }

    /** 单行播放：空闲播放该行，无音频 token 跳过；播放中切换暂停/继续。 */
    fun toggleLinePlayback(result: TextToJyutpingResult, title: String, line: TextToJyutpingLine) {
        // Line playback is reserved for VIP users; other users get a message and nothing plays.
        if (!accessPolicy.isVip) {
            message = AppStrings.get(R.string.learning_text_to_jyutping_playback_fd4736c7)
            return
        }
        // Only the line that is currently playing toggles pause; any other line starts a fresh
        // run.
        if (isSequenceActive && mode == TextToJyutpingPlaybackMode.Line && currentRow == line.id) {
            togglePaused()
            return
        }
        startSequence(
            result = result,
            title = title,
            nextMode = TextToJyutpingPlaybackMode.Line,
            lineId = line.id,
            startRow = line.id,
        )
    }

    private fun togglePaused() {
        if (!isSequenceActive) return
        isSequencePaused = !isSequencePaused
        if (isSequencePaused) sequencePlayer.pause() else sequencePlayer.resume()
    }

    private fun startSequence(
        result: TextToJyutpingResult,
        title: String,
        nextMode: TextToJyutpingPlaybackMode,
        lineId: Int? = null,
        startRow: Int? = null,
        startCol: Int = 0,
    ) {
        // Tears down any earlier playback the same way stop does, then clears the message before
        // the new plan is built.
        audioPlayer.stop()
        sequenceItems = emptyList()
        sequencePlayer.stop()
        clearSequenceState()
        candidatePlayingPin = ""
        message = ""
        sequenceSessionId += 1
        // Non-VIP users with a positive limit get a capped plan; VIP users, or a limit of zero or
        // less, play every token.
        val playLimit = if (accessPolicy.isVip || accessPolicy.continuousPlayLimit <= 0) {
            null
        } else {
            accessPolicy.continuousPlayLimit
        }
        val plan = buildTextToJyutpingSequencePlan(
            result = result,
            title = title,
            subtitle = AppStrings.get(
                if (nextMode == TextToJyutpingPlaybackMode.Line) {
                    R.string.learning_text_to_jyutping_playback_e134464e
                } else {
                    R.string.learning_text_to_jyutping_playback_abdca3b3
                }
            ),
            sessionId = sequenceSessionId,
            lineId = lineId,
            startRow = startRow,
            startCol = startCol,
            repeatCount = settings.repeatCount,
            intervalMilliseconds = settings.intervalMilliseconds,
            maxTokenCount = playLimit,
            voiceFolder = settingsStore.loadVoiceFolder(),
        )
        // When no playable tokens fall in range, a message is shown instead of starting an empty
        // queue.
        if (plan.items.isEmpty()) {
            message = AppStrings.get(R.string.learning_text_to_jyutping_playback_f1b527be)
            return
        }
        sequenceItems = plan.items
        sequenceLimited = plan.limited
        mode = nextMode
        currentRow = plan.items.first().row
        activeTokenId = plan.items.first().tokenId
        isSequenceActive = true
        isSequencePaused = false
        val queueItems = plan.items.map { it.queueItem }
        // If the queue player refuses the items, the state set just above is rolled back and the
        // same message is shown.
        if (!sequencePlayer.playItems(queueItems, true)) {
            clearSequenceState()
            message = AppStrings.get(R.string.learning_text_to_jyutping_playback_f1b527be)
        }
    }

    private fun handleSequenceEnded() {
        // The limit flag is read before clearSequenceState resets it, so a run cut short by the
        // cap ends with a message carrying the limit.
        val wasLimited = sequenceLimited
        val limit = accessPolicy.continuousPlayLimit
        clearSequenceState()
        if (wasLimited) {
            message = AppStrings.get(
                R.string.learning_text_to_jyutping_playback_4b9ecee1,
                limit,
            )
        }
    }

    /**
     * Resets every sequence-related field to idle; a currentRow of -1 marks that no row is
     * playing.
     */
    private fun clearSequenceState() {
        sequenceItems = emptyList()
        sequenceLimited = false
        mode = TextToJyutpingPlaybackMode.None
        currentRow = -1
        activeTokenId = ""
        isSequenceActive = false
        isSequencePaused = false
    }
}
