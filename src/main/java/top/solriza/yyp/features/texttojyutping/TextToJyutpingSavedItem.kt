/*
 * Parses saved text-to-Jyutping records, one from a JSON object or a list from a JSON array, and
 * gives display helpers that fill in a blank title and shorten the creation timestamp.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

data class TextToJyutpingSavedItem(
    val uuid: String,
    val title: String,
    val createdAt: String
) {
    /**
     * A blank or whitespace-only title shows a localized default string instead.
     */
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.learning_text_to_jyutping_service_88c839cd) }

    /**
     * Keeps the first ten characters only when there are at least ten, so a nine-character value
     * gives an empty string rather than a partial one.
     */
    val displayDate: String
        get() = createdAt.takeIf { it.length >= 10 }?.take(10).orEmpty()

    companion object {
        // Top-level fields win; blank ones fall back to the nested "attributes" object.
        internal fun fromJson(json: JSONObject): TextToJyutpingSavedItem {
            val attributes = json.optJSONObject("attributes")
            return TextToJyutpingSavedItem(
                uuid = json.optFlexibleString("uuid").ifBlank { attributes?.optFlexibleString("uuid") ?: "" },
                title = json.optFlexibleString("title").ifBlank { attributes?.optFlexibleString("title") ?: "" },
                createdAt = json.optFlexibleString("createdAt").ifBlank { attributes?.optFlexibleString("createdAt") ?: "" }
            )
        }

        // A null array gives an empty list; entries that are not objects, or whose uuid is still
        // blank after the attributes fallback, are dropped.
        internal fun listFromJson(array: JSONArray?): List<TextToJyutpingSavedItem> {
            return buildList {
                if (array == null) return@buildList
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index)?.let(::fromJson) ?: continue
                    if (item.uuid.isNotBlank()) {
                        add(item)
                    }
                }
            }
        }
    }
}
