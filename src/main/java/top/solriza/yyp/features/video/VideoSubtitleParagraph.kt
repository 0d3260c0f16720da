/*
 * Builds one subtitle paragraph from a JSON object. The two type fields are lowercased, and the
 * start and end times are each read through flexibleLong from a pair of possible keys. Only
 * segments that pass their own content check are kept. The derived properties join the segment
 * text and test whether there is text and a usable time range.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class VideoSubtitleParagraph(
    val id: String,
    val lineType: String,
    val metaType: String,
    val translation: String,
    val startMilliseconds: Long,
    val endMilliseconds: Long,
    val segments: List<VideoSubtitleSegment>
) {
    /**
     * A paragraph whose segments are all blank still counts as having content when its translation
     * is non-blank.
     */
    val hasContent: Boolean
        get() = plainText.isNotBlank() || translation.isNotBlank()

    val plainText: String
        get() = segments.joinToString(separator = "") { segment -> segment.plainText }

    /**
     * The start must be non-negative and the end strictly after it: 0 to 0 or 500 to 400 fail,
     * while 0 to 1 passes.
     */
    val hasPlaybackRange: Boolean
        get() = startMilliseconds >= 0L && endMilliseconds > startMilliseconds

    companion object {
        fun fromJson(json: JSONObject): VideoSubtitleParagraph {
            return VideoSubtitleParagraph(
                id = json.optFlexibleString("id").ifBlank { json.hashCode().toString() },
                lineType = json.optFlexibleString("lineType").lowercase(),
                metaType = json.optFlexibleString("metaType").lowercase(),
                translation = json.optFlexibleString("translation"),
                startMilliseconds = flexibleLong(json, "beginTime", "start"),
                endMilliseconds = flexibleLong(json, "endTime", "end"),
                segments = json.optJSONArray("segments")
                    .toJsonObjects()
                    .map(VideoSubtitleSegment::fromJson)
                    .filter(VideoSubtitleSegment::hasContent)
            )
        }
    }
}
