/*
 * Wraps one TextToJyutpingPlaybackController so that several inline results can share a single
 * player. An identifier records which result owns the current playback.
 */
package top.solriza.yyp.features.translate

import android.content.Context
import top.solriza.yyp.features.texttojyutping.TextToJyutpingPlaybackController
import top.solriza.yyp.features.texttojyutping.TextToJyutpingResult
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken

internal class TranslateInlineJyutpingPlaybackController(context: Context) {
    private val playback = TextToJyutpingPlaybackController(context)
    /**
     * An empty string means that no result owns playback.
     */
    private var activeIdentifier = ""

    val message: String
        get() = playback.message

    /**
     * Returns the playing token id only to the owning identifier; every other caller gets an empty
     * string.
     */
    fun activeTokenId(identifier: String): String =
        playback.activeTokenId.takeIf { activeIdentifier == identifier }.orEmpty()

    fun toggle(
        token: TextToJyutpingToken,
        result: TextToJyutpingResult,
        resultText: String,
        identifier: String
    ) {
        // A different identifier taking over stops the previous owner's playback first.
        if (activeIdentifier != identifier) {
            playback.stop()
        }
        playback.prepare(result.accessPolicy)
        activeIdentifier = identifier
        playback.playToken(token, result, resultText)
        // If playToken left no active token, ownership is dropped.
        if (playback.activeTokenId.isEmpty()) {
            activeIdentifier = ""
        }
    }

    fun stop(identifier: String? = null) {
        // A null identifier stops playback unconditionally, while a non-owner's call leaves the
        // owner's playback untouched.
        if (identifier != null && activeIdentifier != identifier) return
        playback.stop()
        activeIdentifier = ""
    }

    fun consumeMessage(): String {
        val message = playback.message
        // Only a non-blank message resets the player and clears ownership; the message is returned
        // in either case.
        if (message.isNotBlank()) {
            playback.reset()
            activeIdentifier = ""
        }
        return message
    }

    fun release() {
        playback.release()
        activeIdentifier = ""
    }
}
