/*
 * Models one subtitle paragraph parsed from JSON: its content segments, translation, line and meta
 * type, and a millisecond time range. Derived properties join the segment text and report whether
 * the paragraph has content, is a metadata line or has a playable range.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.crat.toJsonObjectList

data class AudioSubtitleParagraph(
    val id: String,
    val lineType: String,
    val metaType: String,
    val translation: String,
    val startMilliseconds: Long,
    val endMilliseconds: Long,
    val segments: List<AudioSubtitleSegment>
) {
    val hasContent: Boolean
        get() = plainText.isNotBlank() || translation.isNotBlank()

    /**
     * fromJson lowercases both types, so parsed paragraphs match the lowercase Meta set regardless
     * of the JSON casing.
     */
    val isMetaLine: Boolean
        get() = AudioSubtitleMarkers.Meta.contains(lineType) ||
            AudioSubtitleMarkers.Meta.contains(metaType)

    val plainText: String
        get() = segments.joinToString(separator = "") { it.plainText }

    /**
     * For example, begin 0 and end 0 gives false, while begin 1200 and end 3400 gives true.
     */
    val hasPlaybackRange: Boolean
        get() = startMilliseconds >= 0 && endMilliseconds > startMilliseconds

    companion object {
        fun fromJson(json: JSONObject): AudioSubtitleParagraph {
            // Segments without content are dropped here, so plainText only joins segments that
            // have content.
            val segments = json.optJSONArray("segments").toJsonObjectList()
                .map(AudioSubtitleSegment.Companion::fromJson)
                .filter(AudioSubtitleSegment::hasContent)
            // A blank id falls back to the object's hashCode as text.
            val id = json.optFlexibleString("id").ifBlank { json.hashCode().toString() }
            return AudioSubtitleParagraph(
                id = id,
                lineType = json.optFlexibleString("lineType").lowercase(),
                metaType = json.optFlexibleString("metaType").lowercase(),
                translation = json.optFlexibleString("translation"),
                startMilliseconds = json.flexibleLong("beginTime", "start"),
                endMilliseconds = json.flexibleLong("endTime", "end"),
                segments = segments
            )
        }
    }
}
