/*
 * Models one character with its two order numbers and its pronunciations. fromJson builds it from
 * a JSON object.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class CratCharItem(
    val hanzi: String,
    val cratOrder: Int,
    val commonCharOrder: Int,
    val pronunciations: List<CratPronunciation>,
) {
    /**
     * Joins the orders and the character, so cratOrder 12, commonCharOrder 340 and 好 give
     * "12-340-好".
     */
    val id: String = "$cratOrder-$commonCharOrder-$hanzi"

    companion object {
        /**
         * Scalar fields are read through optFlexibleString and optFlexibleInt. Each object in the
         * pronunciations array is parsed by CratPronunciation.fromJson, keeping the array order.
         */
        fun fromJson(json: JSONObject): CratCharItem = CratCharItem(
            hanzi = json.optFlexibleString("hanzi"),
            cratOrder = json.optFlexibleInt("cratOrder"),
            commonCharOrder = json.optFlexibleInt("commonCharOrder"),
            pronunciations = json.optJSONArray("pronunciations").toJsonObjectList().map(CratPronunciation::fromJson),
        )
    }
}
