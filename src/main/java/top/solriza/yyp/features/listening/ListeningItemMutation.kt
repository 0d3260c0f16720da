/*
 * Builds a ListeningItemMutation from a JSON object by reading its uuid and alreadyExists fields
 * with the project's flexible optional readers.
 */
package top.solriza.yyp.features.listening

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

internal data class ListeningItemMutation(
    val uuid: String,
    val alreadyExists: Boolean,
) {
    companion object {
        fun fromJson(json: JSONObject): ListeningItemMutation {
            return ListeningItemMutation(
                uuid = json.optFlexibleString("uuid"),
                alreadyExists = json.optFlexibleBoolean("alreadyExists")
            )
        }
    }
}
