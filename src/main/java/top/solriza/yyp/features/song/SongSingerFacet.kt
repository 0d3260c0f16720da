/*
 * Builds a singer facet from JSON through the flexible readers.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class SongSingerFacet(
    val label: String,
    val value: String,
    val count: Int,
) {
    val id: String
        get() = "$value-$count"

    companion object {
        fun fromJson(json: JSONObject): SongSingerFacet {
            val label = json.optFlexibleString("label")
            val value = json.optFlexibleString("value")
                .ifBlank { json.optFlexibleString("label") }
            // Negative counts clamp to zero, so -3 becomes 0.
            val count = json.optFlexibleInt("count").coerceAtLeast(0)
            return SongSingerFacet(label = label, value = value, count = count)
        }
    }
}
