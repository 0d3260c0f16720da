/*
 * Parses one playlist summary from a JSON object, clamping the count and revision to non-negative
 * values and supplying a localized fallback label when the name is blank.
 */
package top.solriza.yyp.features.listening

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class ListeningPlaylist(
    val uuid: String,
    val name: String,
    val description: String,
    val itemCount: Int,
    val containsTarget: Boolean,
    val revision: Int,
) {
    /**
     * Names that are empty or only whitespace show a localized string resource instead, while name
     * itself keeps the raw parsed value.
     */
    val displayName: String get() = name.ifBlank { AppStrings.get(R.string.media_d07aeba1f777) }

    companion object {
        fun fromJson(json: JSONObject): ListeningPlaylist {
            return ListeningPlaylist(
                uuid = json.optFlexibleString("uuid"),
                name = json.optFlexibleString("name"),
                description = json.optFlexibleString("description"),
                itemCount = json.optFlexibleInt("itemCount").coerceAtLeast(0),
                containsTarget = json.optFlexibleBoolean("containsTarget"),
                revision = json.optFlexibleInt("revision").coerceAtLeast(0),
            )
        }
    }
}
