/*
 * Maps vocabulary entries from check-in JSON to uuid and name pairs, keeping only named entries.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class CheckinVocabulary(
    val uuid: String,
    val name: String
) {
    // Falls back to the name when the entry has no uuid.
    val id: String
        get() = if (uuid.isBlank()) name else uuid

    companion object {
        fun fromJson(json: JSONObject): CheckinVocabulary = CheckinVocabulary(
            uuid = json.optFlexibleString("uuid"),
            name = json.optFlexibleString("name")
        )

        /**
         * Entries with a blank name are dropped, while those with a blank uuid stay and use their
         * name as id.
         */
        fun listFromJson(array: JSONArray?): List<CheckinVocabulary> {
            return array.toJsonObjects()
                .map { fromJson(it) }
                .filter { it.name.isNotBlank() }
        }
    }
}
