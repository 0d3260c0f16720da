/*
 * Parses a bucket response object into a total, an item list and an access policy.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt

data class CratBucketResult(
    val total: Int,
    val items: List<CratBucketItem>,
    val access: CratAccessPolicy,
) {
    companion object {
        /**
         * A negative total becomes 0 (so -5 gives 0), and each object in "list" becomes one item.
         */
        fun fromJson(json: JSONObject): CratBucketResult = CratBucketResult(
            total = json.optFlexibleInt("total").coerceAtLeast(0),
            items = json.optJSONArray("list").toJsonObjectList().map { CratBucketItem.fromJson(it) },
            access = CratAccessPolicy.fromJson(json.optJSONObject("access")),
        )
    }
}
