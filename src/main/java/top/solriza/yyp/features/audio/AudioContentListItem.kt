/*
 * Models one audio item in a list and derives the text its list row shows. fromJson builds the
 * item from a JSON object through the flexible readers, and the tags, category info and collection
 * each come from their own parsers. metaLabels collects the category, collection title, tags and
 * duration in that order. It drops any label whose normalized key equals the active query's title
 * or category. mediaListMetaItems hands those labels and the speech-rate label to
 * MediaListMetaPresentation to get chips, and without a query nothing is hidden.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.common.MediaListAccessPresentation
import top.solriza.yyp.features.common.MediaListMetaChipItem
import top.solriza.yyp.features.common.MediaListMetaPresentation
import top.solriza.yyp.features.crat.toJsonObjectList

data class AudioContentListItem(
    val uuid: String,
    val title: String,
    val summary: String,
    val category: String,
    val durationMilliseconds: Int,
    val speechRate: String,
    val needVip: Boolean,
    val isUpcoming: Boolean,
    val accessToken: String,
    val coverUrl: String,
    val tags: List<AudioContentTag>,
    val categoryInfo: AudioContentCategoryInfo?,
    val collection: AudioContentCollection?
) {
    /**
     * Recomputed on every read from durationMilliseconds, so it always matches the stored value.
     */
    val durationLabel: String
        get() = AudioContentDurationFormatter.label(durationMilliseconds)

    /**
     * Only these three exact, case-sensitive values get a localized label; any other value, blank
     * included, gives an empty label.
     */
    val speechRateLabel: String
        get() = when (speechRate) {
            "normal" -> AppStrings.get(R.string.media_e7d0d15b0df8)
            "fast" -> AppStrings.get(R.string.media_975beacd5a2c)
            "slow" -> AppStrings.get(R.string.media_a4187e69e7ed)
            else -> ""
        }

    /**
     * Falls back to the raw category when categoryInfo is absent or its name is blank; the result
     * can still be blank, and metaLabels then skips it.
     */
    val categoryLabel: String
        get() = categoryInfo?.name?.takeIf { it.isNotBlank() } ?: category

    /**
     * Audio items always pass showsUnlockedUpcoming = true; how the flags combine is decided
     * inside MediaListAccessPresentation.from.
     */
    val mediaListAccessPresentation: MediaListAccessPresentation
        get() = MediaListAccessPresentation.from(
            needVip = needVip,
            isUpcoming = isUpcoming,
            showsUnlockedUpcoming = true
        )

    /**
     * The query goes through to metaLabels, so a label hidden there never becomes a chip.
     */
    fun mediaListMetaItems(query: AudioContentListQuery? = null): List<MediaListMetaChipItem> {
        return MediaListMetaPresentation(
            speechRateLabel = speechRateLabel,
            labels = metaLabels(query)
        ).items
    }

    fun metaLabels(query: AudioContentListQuery? = null): List<String> {
        val values = mutableListOf<String>()
        // A blank category label is never added, whatever the query.
        if (categoryLabel.isNotBlank() && !shouldHideCategoryLabel(query)) values.add(categoryLabel)
        collection?.title?.takeIf { it.isNotBlank() && !shouldHideLabel(it, query) }?.let(values::add)
        // Tags only fill up to four labels; the duration label is appended regardless.
        for (tag in tags) {
            // The cap counts the category and collection labels too: with both present, at most
            // two tags get in, e.g. category, collection, tags a and b make four, so tag c is
            // skipped.
            if (values.size >= 4) break
            if (tag.label.isNotBlank() && !shouldHideLabel(tag.label, query)) {
                values.add(tag.label)
            }
        }
        // Added after the cap, so the list can reach five entries.
        if (durationLabel.isNotBlank()) values.add(durationLabel)
        return values
    }

    /**
     * Hides the label when its display text matches the query, or when the raw category or
     * categoryInfo slug matches the query category by key, even if the shown name differs.
     */
    private fun shouldHideCategoryLabel(query: AudioContentListQuery?): Boolean {
        if (query == null) return false
        if (shouldHideLabel(categoryLabel, query)) return true
        val queryCategory = query.category.normalizedCategoryKey()
        if (queryCategory.isBlank()) return false
        return listOf(category, categoryInfo?.slug.orEmpty()).any { value ->
            value.normalizedCategoryKey() == queryCategory
        }
    }

    private fun shouldHideLabel(label: String, query: AudioContentListQuery?): Boolean {
        if (query == null) return false
        val normalizedLabel = label.normalizedCategoryKey()
        val normalizedTitle = query.title.normalizedCategoryKey()
        // A blank query title or category never matches, so empty filter fields hide nothing.
        if (normalizedTitle.isNotBlank() && normalizedLabel == normalizedTitle) return true
        val normalizedCategory = query.category.normalizedCategoryKey()
        return normalizedCategory.isNotBlank() && normalizedLabel == normalizedCategory
    }

    companion object {
        fun fromJson(json: JSONObject): AudioContentListItem {
            // Uses "id" when "uuid" is blank; if both are blank the uuid is empty.
            val uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") }
            // Tags keep the array's order, which decides which ones survive the four-label cap in
            // metaLabels.
            val tags = json.optJSONArray("tags").toJsonObjectList()
                .map(AudioContentTag::fromJson)
            return AudioContentListItem(
                uuid = uuid,
                title = json.optFlexibleString("title"),
                summary = json.optFlexibleString("summary"),
                category = json.optFlexibleString("category"),
                durationMilliseconds = json.optFlexibleInt("duration").coerceAtLeast(0),
                speechRate = json.optFlexibleString("speechRate"),
                needVip = json.optFlexibleBoolean("needVip"),
                isUpcoming = json.optFlexibleBoolean("isUpcoming"),
                accessToken = json.optFlexibleString("accessToken"),
                coverUrl = json.optFlexibleString("coverUrl"),
                tags = tags,
                categoryInfo = json.optJSONObject("categoryInfo")?.let(AudioContentCategoryInfo::fromJson),
                collection = json.optJSONObject("collection")?.let(AudioContentCollection::fromJson)
            )
        }
    }
}
