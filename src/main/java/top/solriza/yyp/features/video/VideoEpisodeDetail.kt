/*
 * Models the detail of one video episode, built from a JSON object by fromJson, with computed
 * properties for playback, duration and sharing. fromJson parses the course, collection and
 * category objects first, because the cover URL falls back to their covers. Playback sources
 * prefer the nested "video" object over top-level keys, and each URL is normalized. The paragraph,
 * tag and episode lists drop entries with no content, a blank label or a blank uuid. The computed
 * properties choose a source, decide whether playback is allowed, and format the duration and the
 * share text.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class VideoEpisodeDetail(
    val uuid: String,
    val title: String,
    val summary: String,
    val coverUrl: String,
    val videoSource: String,
    val audioSource: String,
    val duration: Int,
    val needVip: Boolean,
    val isGuest: Boolean,
    val article: List<VideoSubtitleParagraph>,
    val tags: List<VideoEpisodeTag>,
    val course: VideoEpisodeCourseInfo?,
    val collection: VideoEpisodeCourseInfo?,
    val categoryInfo: VideoEpisodeCategoryInfo?,
    val episodes: List<VideoEpisodeGroupEpisode>,
    val subtitleCapabilities: VideoSubtitleCapabilities
) {
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.media_3b31f717c836) }

    val playableSource: String
        get() = videoSource.ifBlank { audioSource }

    /**
     * Gives a second source only when both sources exist and differ; for example, video "a" with
     * audio "b" yields "b", while video "a" with audio "a" yields "".
     */
    val fallbackAudioSource: String
        get() = if (videoSource.isNotBlank() && audioSource.isNotBlank() && videoSource != audioSource) {
            audioSource
        } else {
            ""
        }

    /**
     * When both sources are blank this is false, and isPlayable is also false.
     */
    val isAudioOnly: Boolean
        get() = videoSource.isBlank() && audioSource.isNotBlank()

    /**
     * needVip blocks playback even when a source exists.
     */
    val isPlayable: Boolean
        get() = !needVip && playableSource.isNotBlank()

    val durationMilliseconds: Int
        get() = VideoEpisodeDurationFormatter.milliseconds(duration)

    val durationLabel: String
        get() = VideoEpisodeDurationFormatter.label(duration)

    val shareText: String
        get() {
            val link = videoEpisodeDetailProductPath(uuid, "")
            // Builds the title, then the summary line only when it is not blank, then a localized
            // line, then the link, separated by newlines with no trailing newline.
            return buildString {
                append(displayTitle)
                append('\n')
                if (summary.isNotBlank()) {
                    append(summary)
                    append('\n')
                }
                append(AppStrings.get(R.string.media_6edc24d7044c))
                append('\n')
                append(link)
            }
        }

    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeDetail {
            // An object without content becomes null here, so an empty course or collection never
            // supplies a cover.
            val course = json.optJSONObject("course")
                ?.let(VideoEpisodeCourseInfo::fromJson)
                ?.takeIf { it.hasContent }
            val collection = json.optJSONObject("collection")
                ?.let(VideoEpisodeCourseInfo::fromJson)
                ?.takeIf { it.hasContent }
            val categoryInfo = json.optJSONObject("categoryInfo")?.let(VideoEpisodeCategoryInfo::fromJson)
            val video = json.optJSONObject("video")
            // Falls back to the course, collection and category covers, each tried while the result is still blank.
            val coverUrl = normalizeVideoAssetUrl(json.optFlexibleString("coverUrl"))
                .ifBlank { course?.coverUrl ?: "" }
                .ifBlank { collection?.coverUrl ?: "" }
                .ifBlank { categoryInfo?.coverUrl ?: "" }
            // The nested video "src" wins; the top-level "videoSrc" is used only when "video" is
            // missing or its "src" is blank.
            val videoSource = normalizeVideoAssetUrl(
                (video?.optFlexibleString("src") ?: "")
                    .ifBlank { json.optFlexibleString("videoSrc") }
            )
            val audioSource = normalizeVideoAssetUrl(
                (video?.optFlexibleString("audioSrc") ?: "")
                    .ifBlank { json.optFlexibleString("audioSrc") }
            )
            return VideoEpisodeDetail(
                uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") },
                title = json.optFlexibleString("title"),
                summary = json.optFlexibleString("summary"),
                coverUrl = coverUrl,
                videoSource = videoSource,
                audioSource = audioSource,
                duration = json.optFlexibleInt("duration").coerceAtLeast(0),
                needVip = json.optFlexibleBoolean("needVip"),
                isGuest = json.optFlexibleBoolean("isGuest"),
                article = json.optJSONArray("article")
                    .toJsonObjects()
                    .map(VideoSubtitleParagraph::fromJson)
                    .filter(VideoSubtitleParagraph::hasContent),
                tags = json.optJSONArray("tags")
                    .toJsonObjects()
                    .map(VideoEpisodeTag::fromJson)
                    .filter { it.label.isNotBlank() },
                course = course,
                collection = collection,
                categoryInfo = categoryInfo,
                episodes = json.optJSONArray("episodes")
                    .toJsonObjects()
                    .map(VideoEpisodeGroupEpisode::fromJson)
                    .filter { it.uuid.isNotBlank() },
                subtitleCapabilities = VideoSubtitleCapabilities.fromJson(json.optJSONObject("subtitleCapabilities"))
            )
        }
    }
}
