/*
 * Models one page bucket read from JSON. fromJson reads each field with a flexible reader and
 * fills in gaps for the label and page.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class CratBucketItem(
    val page: Int,
    val start: Int,
    val end: Int,
    val label: String,
    val needVip: Boolean
) {
    /**
     * Joins page and label, so page 2 with label 11-20 gives 2-11-20, and buckets that share both
     * get the same id.
     */
    val id: String = "$page-$label"

    companion object {
        fun fromJson(json: JSONObject): CratBucketItem {
            val start = json.optFlexibleInt("start")
            val end = json.optFlexibleInt("end")
            // A blank label falls back to the range, so start 1 and end 10 give 1-10.
            val label = json.optFlexibleString("label").ifBlank { "$start-$end" }
            // Page is read with 1 as its fallback and is raised to 1 when it is zero or negative.
            return CratBucketItem(
                page = json.optFlexibleInt("page", 1).coerceAtLeast(1),
                start = start,
                end = end,
                label = label,
                needVip = json.optFlexibleBoolean("needVip")
            )
        }
    }
}
