/*
 * Parses a tag from JSON and exposes it as a media-list filter tag, which is always built
 * unselected and uses the label with its slug fallback.
 */
package top.solriza.yyp.features.video

import java.util.UUID
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.common.MediaListFilterTag

data class VideoEpisodeTag(
    val id: String,
    val name: String,
    val slug: String,
    val count: Int
) {
    val label: String get() = name.ifBlank { slug }

    val mediaListFilterTag: MediaListFilterTag
        get() = MediaListFilterTag(id, label, slug, count, false)

    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeTag {
            val slug = json.optFlexibleString("slug")
            val uuid = json.optFlexibleString("uuid")
            // The id falls back from uuid to id to slug. Only when all three are blank is a random
            // UUID used, so such a tag gets a new id on each parse.
            val id = uuid.ifBlank { json.optFlexibleString("id") }.ifBlank { slug }.ifBlank { UUID.randomUUID().toString() }
            return VideoEpisodeTag(
                id = id,
                name = json.optFlexibleString("name"),
                slug = slug,
                count = json.optFlexibleInt("count")
            )
        }
    }
}
