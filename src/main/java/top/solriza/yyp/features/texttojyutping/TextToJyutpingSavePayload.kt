/*
 * Reads a save response into a payload. The uuid and title come from the top level or, when blank
 * there, from a nested attributes object. The VIP flag, length, limit and byte counts are read
 * only from the top level, with no fallback to attributes.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class TextToJyutpingSavePayload(
    val uuid: String,
    val title: String,
    val needVip: Boolean = false,
    val length: Int = 0,
    val limit: Int = 0,
    val contentBytes: Int = 0,
    val limitBytes: Int = 0,
) {
    /**
     * A blank uuid means the response carried no saved record, even if title or the size fields
     * are set.
     */
    val hasSavedRecord: Boolean get() = uuid.isNotBlank()

    companion object {
        internal fun fromJson(json: JSONObject?): TextToJyutpingSavePayload {
            // A null response is read as an empty object, so the same lookups run without separate
            // null handling.
            val obj = json ?: JSONObject()
            val attributes = obj.optJSONObject("attributes")
            val uuid = obj.optFlexibleString("uuid")
                .ifBlank { attributes?.optFlexibleString("uuid").orEmpty() }
            val title = obj.optFlexibleString("title")
                .ifBlank { attributes?.optFlexibleString("title").orEmpty() }
            return TextToJyutpingSavePayload(
                uuid = uuid,
                title = title,
                needVip = obj.optFlexibleBoolean("needVip"),
                length = obj.optFlexibleInt("length"),
                limit = obj.optFlexibleInt("limit"),
                contentBytes = obj.optFlexibleInt("contentBytes"),
                limitBytes = obj.optFlexibleInt("limitBytes"),
            )
        }
    }
}
