/*
 * Holds the user's song playback preferences and converts them to and from a JSON string.
 * normalized() clamps every numeric field into range. toJsonString() writes the normalized values.
 * fromJsonString() reads both current and older key names, then normalizes the result. A bad or
 * missing value therefore never leaves this class out of range.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject

data class SongPlaybackSettings(
    val wordRepeatCount: Int = 1,
    val sentenceRepeatCount: Int = 1,
    val playInterval: Float = 0.4f,
    val autoPlayNext: Boolean = true,
    val autoScrollCurrentLine: Boolean = true,
    val showPlayButton: Boolean = true,
    val pronunciationMode: SongPronunciationPlaybackMode = SongPronunciationPlaybackMode.Word
) {
    /**
     * Repeat counts are clamped to 1..10. The interval is clamped to 0..5 seconds and then rounded
     * to one decimal by scaling by 10 and applying Math.rint, which rounds half to even: 2.345
     * gives 23.45, then 23.0, then 2.3, while 0.25 gives 2.5, then 2.0, then 0.2.
     */
    fun normalized(): SongPlaybackSettings {
        return copy(
            wordRepeatCount = wordRepeatCount.coerceIn(1, 10),
            sentenceRepeatCount = sentenceRepeatCount.coerceIn(1, 10),
            playInterval = (Math.rint((playInterval.coerceIn(0f, 5f) * 10).toDouble()).toFloat() / 10f)
        )
    }

    /**
     * The display flag is written under "showPlayBtn", one of the two keys fromJsonString accepts.
     * The mode is written as its storageValue, so it reads back through fromStorageValue.
     */
    fun toJsonString(): String {
        return JSONObject()
            .put("wordRepeatCount", normalized().wordRepeatCount)
            .put("sentenceRepeatCount", normalized().sentenceRepeatCount)
            .put("playInterval", normalized().playInterval)
            .put("autoPlayNext", normalized().autoPlayNext)
            .put("autoScrollCurrentLine", normalized().autoScrollCurrentLine)
            .put("showPlayBtn", normalized().showPlayButton)
            .put("pronunciationMode", normalized().pronunciationMode.storageValue)
            .toString()
    }

    companion object {
        const val StorageKey = "song_play_setting"

        val Default = SongPlaybackSettings()

        /**
         * Returns null for null or blank input and for any JSON parse failure, because runCatching
         * turns the exception into null. Every missing field takes the same default as the
         * constructor.
         */
        fun fromJsonString(raw: String?): SongPlaybackSettings? {
            if (raw.isNullOrBlank()) {
                return null
            }
            return runCatching {
                val json = JSONObject(raw)
                // optString turns a numeric JSON value into its text, so both 0.4 and "0.4" parse
                // here. A missing key yields an empty string, which falls through to optDouble
                // with the 0.4 default.
                val intervalText = json.optString("playInterval")
                val playInterval = intervalText.toFloatOrNull()
                    ?: json.optDouble("playInterval", 0.4).toFloat()
                SongPlaybackSettings(
                    wordRepeatCount = json.optInt("wordRepeatCount", 1),
                    sentenceRepeatCount = json.optInt("sentenceRepeatCount", 1),
                    playInterval = playInterval,
                    autoPlayNext = if (json.has("autoPlayNext")) json.optBoolean("autoPlayNext", true) else true,
                    autoScrollCurrentLine = if (json.has("autoScrollCurrentLine")) json.optBoolean("autoScrollCurrentLine", true) else true,
                    showPlayButton = when {
                        // "showPlayButton" wins when both keys are present. Otherwise the
                        // "showPlayBtn" key that toJsonString writes is used.
                        json.has("showPlayButton") -> json.optBoolean("showPlayButton", true)
                        json.has("showPlayBtn") -> json.optBoolean("showPlayBtn", true)
                        else -> true
                    },
                    pronunciationMode = SongPronunciationPlaybackMode.fromStorageValue(
                        json.optString("pronunciationMode").ifBlank { json.optString("playbackMode") }
                    )
                ).normalized()
            }.getOrNull()
        }
    }
}
