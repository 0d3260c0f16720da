/*
 * Parses a tag from JSON and picks a non-blank id. Its label falls back to the slug when the name
 * is blank.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import java.util.UUID

data class AudioContentTag(
    val id: String,
    val name: String,
    val slug: String,
    val count: Int
) {
    val label: String
        get() = name.ifBlank { slug }

    companion object {
        fun fromJson(json: JSONObject): AudioContentTag {
            val slug = json.optFlexibleString("slug")
            val uuid = json.optFlexibleString("uuid")
            // The id is taken from uuid, then id, then slug. Only when all three are blank is a
            // random UUID made, so such a tag gets a different id on each parse.
            val id = uuid.ifBlank { json.optFlexibleString("id") }.ifBlank { slug }.ifBlank { UUID.randomUUID().toString() }
            return AudioContentTag(
                id = id,
                name = json.optFlexibleString("name"),
                slug = slug,
                count = json.optFlexibleInt("count")
            )
        }
    }
}
