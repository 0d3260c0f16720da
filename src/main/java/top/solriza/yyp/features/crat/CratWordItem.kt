/*
 * Models a word entry with its readings, built from a JSON object. Scalar fields are read through
 * flexible int and string helpers, and the pronunciations array is converted element by element.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

/**
 * 一个词条，携带（可能多个）粤拼读音。
 */
data class CratWordItem(
    val id: Int,
    val textTrad: String,
    val displayOrder: Int,
    val headChar: String,
    val commonCharOrder: Int,
    val pronunciations: List<CratPronunciation>,
) {
    companion object {
        fun fromJson(json: JSONObject): CratWordItem {
            return CratWordItem(
                id = json.optFlexibleInt("id"),
                textTrad = json.optFlexibleString("textTrad"),
                displayOrder = json.optFlexibleInt("displayOrder"),
                headChar = json.optFlexibleString("headChar"),
                commonCharOrder = json.optFlexibleInt("commonCharOrder"),
                pronunciations = json.optJSONArray("pronunciations")
                    .toJsonObjectList()
                    .map(CratPronunciation.Companion::fromJson),
            )
        }
    }
}
