/*
 * Builds a saved record from its detail JSON. The uuid, title, content, accessPolicy and contentV2
 * values are each read from the top level first, falling back to the attributes object. When a
 * contentV2 object can be parsed, the result is built from it; otherwise it is built from the
 * legacy content text. Both paths receive the same title, access policy and pin dictionary.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class TextToJyutpingSavedDetail(
    val uuid: String,
    val title: String,
    val result: TextToJyutpingResult,
) {
    companion object {
        internal fun fromJson(
            json: JSONObject,
            pinDictionary: TextToJyutpingPinDictionary = TextToJyutpingPinDictionary.empty,
        ): TextToJyutpingSavedDetail {
            val attributes = json.optJSONObject("attributes")
            val uuid = json.optFlexibleString("uuid")
                .ifBlank { attributes?.optFlexibleString("uuid").orEmpty() }
            val title = json.optFlexibleString("title")
                .ifBlank { attributes?.optFlexibleString("title").orEmpty() }
            val content = json.optFlexibleString("content")
                .ifBlank { attributes?.optFlexibleString("content").orEmpty() }
            val accessPolicy = TextToJyutpingAccessPolicy.fromJson(
                json.optJSONObject("accessPolicy") ?: attributes?.optJSONObject("accessPolicy"),
            )
            // The raw value is passed to parseJsonObject, and if that gives null for the top-level
            // value, the attributes copy is tried. The legacy path is used only when both give
            // null.
            val contentV2 = parseJsonObject(json.opt("contentV2"))
                ?: parseJsonObject(attributes?.opt("contentV2"))
            val result = if (contentV2 != null) {
                TextToJyutpingResult.fromContentV2(contentV2, title, accessPolicy, pinDictionary)
            } else {
                TextToJyutpingResult.fromLegacyContent(content, title, accessPolicy, pinDictionary)
            }
            return TextToJyutpingSavedDetail(uuid, title, result)
        }
    }
}
