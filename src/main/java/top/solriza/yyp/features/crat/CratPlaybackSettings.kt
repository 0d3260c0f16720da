/*
 * Holds playback preferences, writes them as JSON and reads them back leniently. Every instance
 * built from JSON goes through normalized, which hands the range limits for repeat count and pause
 * to CratAccessPolicy. applying then replaces fields the access policy does not let the user
 * customize, and forces token playback when the user is not VIP or TTS is off.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class CratPlaybackSettings(
    val repeatCount: Int = 1,
    val pauseSeconds: Float = 0.5f,
    val showPinyin: Boolean = true,
    val autoScrollPlayingRow: Boolean = true,
    val playbackMode: CratPlaybackMode = CratPlaybackMode.Tokens,
) {
    /**
     * Order matters: policy defaults are written over the user's values first, and the final
     * normalized() clamps those defaults as well, so the result stays in range whatever the policy
     * supplies.
     */
    fun applying(access: CratAccessPolicy, ttsEnabled: Boolean): CratPlaybackSettings {
        var value = normalized()
        if (!access.canCustomizeRepeat) value = value.copy(repeatCount = access.defaultRepeatCount)
        if (!access.canCustomizePause) value = value.copy(pauseSeconds = access.defaultPauseSeconds)
        if (!access.isVip) {
            value = value.copy(
                autoScrollPlayingRow = false,
                playbackMode = CratPlaybackMode.Tokens,
            )
        }
        if (!ttsEnabled) value = value.copy(playbackMode = CratPlaybackMode.Tokens)
        return value.normalized()
    }

    fun normalized(): CratPlaybackSettings = copy(
        repeatCount = CratAccessPolicy.normalizeRepeat(repeatCount),
        pauseSeconds = CratAccessPolicy.normalizePause(pauseSeconds),
    )

    fun toJsonString(): String = JSONObject()
        .put("repeatCount", repeatCount)
        .put("pauseSeconds", pauseSeconds.toDouble())
        .put("showPinyin", showPinyin)
        .put("autoScrollPlayingRow", autoScrollPlayingRow)
        .put("playbackMode", playbackMode.storageValue)
        .toString()

    companion object {
        val Default = CratPlaybackSettings()

        fun fromJsonString(raw: String?): CratPlaybackSettings? {
            if (raw.isNullOrBlank()) return null
            // If JSONObject throws on malformed text, or any other step fails, runCatching turns
            // it into null so callers can fall back to another source.
            return runCatching {
                val json = JSONObject(raw)
                // Missing fields take Default's values; a pauseSeconds whose string form does not
                // parse and whose integer read gives the -1 sentinel falls through to 0.5, and an
                // unknown playbackMode becomes Tokens.
                CratPlaybackSettings(
                    repeatCount = json.optFlexibleInt("repeatCount", Default.repeatCount),
                    // Accepts fractional strings, falling back to a non-negative integer value.
                    pauseSeconds = json.optFlexibleString("pauseSeconds").toFloatOrNull()
                        ?: json.optFlexibleInt("pauseSeconds", -1)
                            .toFloat().takeIf { it >= 0f } ?: Default.pauseSeconds,
                    showPinyin = json.optFlexibleBoolean("showPinyin", Default.showPinyin),
                    autoScrollPlayingRow = json.optFlexibleBoolean(
                        "autoScrollPlayingRow",
                        Default.autoScrollPlayingRow,
                    ),
                    playbackMode = CratPlaybackMode.fromStorageValue(
                        json.optFlexibleString("playbackMode"),
                    ),
                ).normalized()
            }.getOrNull()
        }
    }
}
