/*
 * Builds a video episode list row from JSON and exposes the labels and presentation objects the
 * list UI reads. fromJson parses the nested course, collection and category objects first, so
 * their covers can stand in for a missing item cover. The derived properties are recomputed on
 * every read from the stored fields.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.common.MediaListAccessPresentation
import top.solriza.yyp.features.common.MediaListMetaChipItem
import top.solriza.yyp.features.common.MediaListMetaPresentation

data class VideoEpisodeListItem(
    val uuid: String,
    val title: String,
    val summary: String,
    val coverUrl: String,
    val duration: Int,
    val speechRate: String,
    val needVip: Boolean,
    val isVipOnly: Boolean,
    val isUpcoming: Boolean,
    val accessToken: String,
    val tags: List<VideoEpisodeTag>,
    val course: VideoEpisodeCourseInfo?,
    val collection: VideoEpisodeCourseInfo?,
    val categoryInfo: VideoEpisodeCategoryInfo?
) {
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.media_3b31f717c836) }

    val durationLabel: String
        get() = VideoEpisodeDurationFormatter.label(duration)

    /**
     * Only the exact lowercase values slow, normal and fast map to labels. Any other value,
     * including an empty one, yields an empty string.
     */
    val speechRateLabel: String
        get() = when (speechRate) {
            "slow" -> AppStrings.get(R.string.media_a4187e69e7ed)
            "normal" -> AppStrings.get(R.string.media_e7d0d15b0df8)
            "fast" -> AppStrings.get(R.string.media_975beacd5a2c)
            else -> ""
        }

    /**
     * The access state is derived afresh on each read from needVip, isVipOnly and isUpcoming, in
     * that argument order.
     */
    val mediaListAccessPresentation: MediaListAccessPresentation
        get() = MediaListAccessPresentation.from(
            needVip,
            isVipOnly,
            isUpcoming,
        )

    /**
     * Chips come from the speech-rate label plus every tag label. Tags were already filtered to
     * non-blank labels in fromJson, while a blank speech-rate label is passed along unchanged.
     */
    val mediaListMetaItems: List<MediaListMetaChipItem>
        get() = MediaListMetaPresentation(
            speechRateLabel,
            tags.map { it.label },
        ).items

    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeListItem {
            // Course and collection objects that parse but have no content become null, so the
            // cover fallback and callers only see populated ones.
            val course = json.optJSONObject("course")?.let(VideoEpisodeCourseInfo::fromJson)?.takeIf { it.hasContent }
            val collection = json.optJSONObject("collection")?.let(VideoEpisodeCourseInfo::fromJson)?.takeIf { it.hasContent }
            // Unlike course and collection, categoryInfo is kept whenever the object is present.
            val categoryInfo = json.optJSONObject("categoryInfo")?.let(VideoEpisodeCategoryInfo::fromJson)
            val rawCoverUrl = normalizeVideoAssetUrl(json.optFlexibleString("coverUrl"))

            // coverUrl is the first non-blank of the item's own normalized cover, then the course,
            // collection and categoryInfo covers. For example, with no own cover and a
            // content-less course dropped above, the collection cover is used.
            return VideoEpisodeListItem(
                uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") },
                title = json.optFlexibleString("title"),
                summary = json.optFlexibleString("summary"),
                coverUrl = rawCoverUrl.ifBlank { course?.coverUrl.orEmpty() }
                    .ifBlank { collection?.coverUrl.orEmpty() }
                    .ifBlank { categoryInfo?.coverUrl.orEmpty() },
                duration = json.optFlexibleInt("duration").coerceAtLeast(0),
                speechRate = json.optFlexibleString("speechRate"),
                needVip = json.optFlexibleBoolean("needVip"),
                isVipOnly = json.optFlexibleBoolean("isVipOnly"),
                isUpcoming = json.optFlexibleBoolean("isUpcoming"),
                accessToken = json.optFlexibleString("accessToken"),
                tags = json.optJSONArray("tags")
                    .toJsonObjects()
                    .map(VideoEpisodeTag::fromJson)
                    .filter { it.label.isNotBlank() },
                course = course,
                collection = collection,
                categoryInfo = categoryInfo
            )
        }
    }
}
