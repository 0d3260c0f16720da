/*
 * Parses a page of translate favorites from JSON, keeping only mapped entries that pass isValid
 * and reading hasNext as a flexible boolean.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class TranslateFavoriteListResult(
    val items: List<TranslateFavoriteItem>,
    val hasNext: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): TranslateFavoriteListResult {
            // Filtering happens after mapping, so the result can hold fewer items than the raw
            // "list" array.
            val items = json.optJSONArray("list").asObjectList()
                .map(TranslateFavoriteItem::fromJson)
                .filter { it.isValid() }
            return TranslateFavoriteListResult(
                items = items,
                hasNext = json.optFlexibleBoolean("hasNext")
            )
        }
    }
}
