/*
 * Represents one page of membership orders and whether another page follows, built from a JSON
 * object.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean

data class MembershipOrderPage(
    val items: List<MembershipOrderItem>,
    val hasNext: Boolean
) {
    companion object {
        val Empty = MembershipOrderPage(emptyList(), false)

        fun fromJson(json: JSONObject?): MembershipOrderPage {
            // A null object yields the shared Empty page, with no items and hasNext false.
            if (json == null) return Empty
            val listJson = json.optJSONArray("list").asObjectList()
            return MembershipOrderPage(
                items = listJson.map(MembershipOrderItem::fromJson),
                hasNext = json.optFlexibleBoolean("hasNext", false)
            )
        }
    }
}
