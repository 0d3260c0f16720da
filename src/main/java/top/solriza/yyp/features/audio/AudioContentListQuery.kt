/*
 * Holds the filters of an audio list route and derives its id, shown title, empty-state text and
 * promotion key from them. A category known to sourceTitleForCategory overrides the stored title
 * and empty text.
 */
package top.solriza.yyp.features.audio

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/** 客户端列表路由参数。 */
data class AudioContentListQuery(
    val title: String = AppStrings.get(R.string.media_65ad1fce7512),
    val emptyText: String = AppStrings.get(R.string.media_837e0e916c5e),
    val category: String = "",
    val collection: String = "",
    val collectionId: String = "",
    val tag: String = "",
    val tagId: String = "",
    val speechRate: String = ""
) {
    /**
     * Only filter fields are joined, so queries differing just in title or emptyText share an id;
     * category "book" with tag "x" gives "book|||x||".
     */
    val id: String get() = listOf(category, collection, collectionId, tag, tagId, speechRate).joinToString("|")

    val displayTitle: String
        get() = sourceTitleForCategory(category) ?: title.ifBlank { AppStrings.get(R.string.media_65ad1fce7512) }

    val displayEmptyText: String
        get() {
            val source = sourceTitleForCategory(category)
            // For a known category the caller's emptyText is ignored, and the text is formatted
            // from the category title.
            if (source != null) return AppStrings.get(R.string.media_32157cf5e81f, displayTitle)
            return emptyText.ifBlank { AppStrings.get(R.string.media_837e0e916c5e) }
        }

    /**
     * A blank category gives an empty key, otherwise the trimmed value is prefixed, so " book "
     * becomes "audio-book".
     */
    val promotionPositionKey: String
        get() = category.trim().takeIf { it.isNotBlank() }?.let { "audio-$it" }.orEmpty()

    /**
     * A null tag clears both the slug and the id.
     */
    fun withTag(tag: AudioContentTag?): AudioContentListQuery = copy(
        tag = tag?.slug.orEmpty(),
        tagId = tag?.id.orEmpty()
    )
}
