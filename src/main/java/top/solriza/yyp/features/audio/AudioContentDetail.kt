/*
 * Turns an audio item's JSON payload into an immutable model and derives display and playback
 * flags from the stored fields. fromJson falls back from "uuid" to "id" and from the nested
 * audio.src to "audioSrc". It drops article paragraphs without content and parses optional nested
 * objects only when they are present. The computed properties build on each other: categoryLabel
 * feeds the tag-visibility check and the subtitle preference scope, and isPlayable gates
 * shadowing.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.crat.toJsonObjectList

data class AudioContentDetail(
    val uuid: String,
    val title: String,
    val summary: String,
    val category: String,
    val mode: String,
    val modeLabel: String,
    val audioSource: String,
    val coverUrl: String,
    val durationMilliseconds: Int,
    val needVip: Boolean,
    val article: List<AudioSubtitleParagraph>,
    val tags: List<AudioContentTag>,
    val categoryInfo: AudioContentCategoryInfo?,
    val subtitleCapabilities: AudioSubtitleCapabilities,
    val collection: AudioContentCollection?,
) {
    /**
     * Needs both no VIP requirement and a non-blank source, so needVip=false with a source of " "
     * is still not playable.
     */
    val isPlayable: Boolean
        get() = !needVip && audioSource.isNotBlank()

    val durationLabel: String
        get() = AudioContentDurationFormatter.label(durationMilliseconds)

    val subtitle: String
        get() = summary.ifBlank { collection?.subtitle.orEmpty() }

    val hasStructuredTitle: Boolean
        get() = article.any { it.lineType == "title" || it.metaType == "title" }

    val categoryLabel: String
        get() = categoryInfo?.name?.takeIf { it.isNotBlank() } ?: category

    val showsDetailTags: Boolean
        get() = listOf(
            categoryInfo?.slug.orEmpty(),
            category,
            categoryLabel,
        ).none { normalizedCategoryKey(it) == "daily-voice" }

    val subtitlePreferenceScope: AudioSubtitlePreferencesScope
        get() {
            val categoryKey = audioContentSubtitlePreferenceCategoryKey(
                categoryInfo?.slug.orEmpty(),
                category,
                categoryLabel,
            )
            // Poetry is tested first and gets its own scope, a blank key falls back to the generic
            // audio scope, and any other key gets a per-category scope.
            return when {
                categoryKey == "poetry" -> AudioSubtitlePreferencesScope.poetry()
                categoryKey.isBlank() -> AudioSubtitlePreferencesScope.audioContent()
                else -> AudioSubtitlePreferencesScope.audioContentCategory(categoryKey)
            }
        }

    val shadowingParagraphs: List<AudioSubtitleParagraph>
        get() = article.filter { !it.isMetaLine }

    val isShadowingAvailable: Boolean
        get() = isPlayable && shadowingParagraphs.isNotEmpty()

    companion object {
        fun fromJson(json: JSONObject): AudioContentDetail {
            val audio = json.optJSONObject("audio")
            val uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") }
            val audioSource = audio?.optFlexibleString("src").orEmpty()
                .ifBlank { json.optFlexibleString("audioSrc") }

            return AudioContentDetail(
                uuid = uuid,
                title = json.optFlexibleString("title"),
                summary = json.optFlexibleString("summary"),
                category = json.optFlexibleString("category"),
                mode = json.optFlexibleString("mode"),
                modeLabel = json.optFlexibleString("modeLabel"),
                audioSource = audioSource,
                coverUrl = json.optFlexibleString("coverUrl"),
                durationMilliseconds = json.optFlexibleInt("duration").coerceAtLeast(0),
                needVip = json.optFlexibleBoolean("needVip"),
                article = json.optJSONArray("article").toJsonObjectList()
                    .map(AudioSubtitleParagraph::fromJson)
                    .filter { it.hasContent },
                tags = json.optJSONArray("tags").toJsonObjectList()
                    .map(AudioContentTag::fromJson),
                categoryInfo = json.optJSONObject("categoryInfo")?.let(AudioContentCategoryInfo::fromJson),
                subtitleCapabilities = AudioSubtitleCapabilities.fromJson(
                    json.optJSONObject("subtitleCapabilities")
                ),
                collection = json.optJSONObject("collection")?.let(AudioContentCollection::fromJson),
            )
        }
    }
}
