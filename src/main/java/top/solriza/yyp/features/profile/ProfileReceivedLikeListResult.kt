/*
 * Parses a result of received likes from JSON: each object in the "list" array becomes a
 * ProfileReceivedLikeItem, alongside the hasNext flag.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class ProfileReceivedLikeListResult(
    val items: List<ProfileReceivedLikeItem>,
    val hasNext: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): ProfileReceivedLikeListResult = ProfileReceivedLikeListResult(
            items = json.optJSONArray("list").asObjectList().map { ProfileReceivedLikeItem.fromJson(it) },
            hasNext = json.optFlexibleBoolean("hasNext")
        )
    }
}
