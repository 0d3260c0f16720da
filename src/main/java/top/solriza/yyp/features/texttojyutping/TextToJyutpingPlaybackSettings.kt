/*
 * Holds the text-to-Jyutping playback options and converts them to and from a JSON string. Parsing
 * and access filtering both go through normalized(), so the values they return stay within the
 * allowed ranges.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import kotlin.math.round

data class TextToJyutpingPlaybackSettings(
    val repeatCount: Int = 1,
    val playIntervalSeconds: Float = 0.3f,
    val autoScrollOnPlay: Boolean = true,
    val showPolyphoneUnderline: Boolean = true,
    val showLinePlayButton: Boolean = true,
) {
    /**
     * Reads the normalized interval, so 0.34 seconds becomes 0.3 and then 300 ms, and anything
     * above 5 seconds gives 5000 ms.
     */
    val intervalMilliseconds: Long get() = (normalized().playIntervalSeconds * 1000f).toLong()

    fun normalized(): TextToJyutpingPlaybackSettings {
        // Clamps the interval to 0..5 and rounds it to one decimal: 2.46 becomes 24.6, rounds to
        // 25, then 2.5. round sends halves to the even neighbour, so 0.25 gives 0.2.
        val seconds = (playIntervalSeconds.coerceIn(0f, 5f) * 10f).let(::round).toFloat() / 10f
        return copy(
            repeatCount = repeatCount.coerceIn(1, 10),
            playIntervalSeconds = seconds,
        )
    }

    fun applying(accessPolicy: TextToJyutpingAccessPolicy): TextToJyutpingPlaybackSettings {
        // Normalizing comes first, so VIP users also get clamped values.
        val normalized = normalized()
        if (accessPolicy.isVip) return normalized
        // Non-VIP users are limited to a single play and no per-line play button.
        return normalized.copy(
            repeatCount = 1,
            showLinePlayButton = false,
        )
    }

    /**
     * Writes the fields as they are, without normalizing, and stores the interval under
     * playInterval.
     */
    fun toJsonString(): String = JSONObject()
        .put("repeatCount", repeatCount)
        .put("playInterval", playIntervalSeconds)
        .put("autoScrollOnPlay", autoScrollOnPlay)
        .put("showPolyphoneUnderline", showPolyphoneUnderline)
        .put("showLinePlayButton", showLinePlayButton)
        .toString()

    companion object {
        val Default = TextToJyutpingPlaybackSettings()

        fun fromJsonString(raw: String?): TextToJyutpingPlaybackSettings? {
            // Blank or null input yields null, and so does any parse failure caught by
            // runCatching, so the caller picks the fallback.
            if (raw.isNullOrBlank()) return null
            return runCatching {
                val json = JSONObject(raw)
                // Reads the interval as text first, then as an integer with -1 as its fallback. A
                // negative result drops to the 0.3 second default.
                val intervalText = json.optFlexibleString("playInterval").toFloatOrNull()
                    ?: json.optFlexibleInt("playInterval", -1).toFloat().takeIf { it >= 0f }
                    ?: Default.playIntervalSeconds
                // Normalizing here clamps out-of-range stored values on read.
                TextToJyutpingPlaybackSettings(
                    repeatCount = json.optFlexibleInt("repeatCount", 1),
                    playIntervalSeconds = intervalText,
                    autoScrollOnPlay = json.optFlexibleBoolean("autoScrollOnPlay", true),
                    showPolyphoneUnderline = json.optFlexibleBoolean("showPolyphoneUnderline", true),
                    showLinePlayButton = json.optFlexibleBoolean("showLinePlayButton", true),
                ).normalized()
            }.getOrNull()
        }
    }
}
