/*
 * Parses a paged character-list response into paging numbers, items and an access policy, and
 * flattens the items into one display entry per usable pronunciation. fromJson clamps the paging
 * numbers so page and pageSize are at least 1 and total is at least 0.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt

data class CratCharListResult(
    val page: Int,
    val pageSize: Int,
    val total: Int,
    val hasNext: Boolean,
    val items: List<CratCharItem>,
    val access: CratAccessPolicy,
) {
    // One entry per non-blank pronunciation; items with at most one get a single entry.
    val entries: List<CratCharEntry>
        get() = buildList {
            items.forEachIndexed { itemIndex, item ->
                val prons = item.pronunciations.filter { it.displayText.isNotBlank() }
                if (prons.size <= 1) {
                    // With no non-blank pronunciation the entry carries null, so every item
                    // appears at least once; itemIndex keeps the item's position in the list, with
                    // index 0 of 1.
                    add(CratCharEntry(item, prons.firstOrNull(), itemIndex, 0, 1))
                } else {
                    prons.forEachIndexed { ii, p ->
                        add(CratCharEntry(item, p, itemIndex, ii, prons.size))
                    }
                }
            }
        }

    companion object {
        fun fromJson(json: JSONObject): CratCharListResult = CratCharListResult(
            page = json.optFlexibleInt("page", 1).coerceAtLeast(1),
            pageSize = json.optFlexibleInt("pageSize", 100).coerceAtLeast(1),
            total = json.optFlexibleInt("total").coerceAtLeast(0),
            hasNext = json.optFlexibleBoolean("hasNext"),
            items = json.optJSONArray("list").toJsonObjectList().map(CratCharItem::fromJson),
            access = CratAccessPolicy.fromJson(json.optJSONObject("access")),
        )
    }
}
