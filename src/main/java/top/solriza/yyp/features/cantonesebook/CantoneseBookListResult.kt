/*
 * Turns one page of the book list response into entries plus paging and guest flags, reusing
 * CantoneseBookListItem.fromJson for each element of "list".
 */
package top.solriza.yyp.features.cantonesebook

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.features.crat.toJsonObjectList

data class CantoneseBookListResult(
    val items: List<CantoneseBookListItem>,
    val hasNext: Boolean,
    val isGuest: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): CantoneseBookListResult {
            val pagination = json.optJSONObject("pagination")
            // Entries whose uuid is blank, even after the "id" fallback, are dropped.
            val items = json.optJSONArray("list").toJsonObjectList().map { CantoneseBookListItem.fromJson(it) }.filter { it.uuid.isNotBlank() }
            // Either flag being true means another page exists; a missing pagination object counts
            // as false.
            val hasNext = json.optFlexibleBoolean("hasNext") || pagination?.optFlexibleBoolean("hasNext") == true
            return CantoneseBookListResult(items = items, hasNext = hasNext, isGuest = json.optFlexibleBoolean("isGuest"))
        }
    }
}
