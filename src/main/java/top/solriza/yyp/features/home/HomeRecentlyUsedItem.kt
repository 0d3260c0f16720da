/*
 * Holds one recently used entry read from JSON, with a validity check and a route key derived from
 * its path.
 */
package top.solriza.yyp.features.home

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.routing.AppRoutes

data class HomeRecentlyUsedItem(
    val title: String,
    val productPath: String,
) {
    val isValid: Boolean
        get() = title.trim().isNotEmpty() && productPath.trim().isNotEmpty()

    val normalizedPath: String
        get() = AppRoutes.normalize(productPath).substringBefore("?")

    companion object {
        fun fromJson(json: JSONObject): HomeRecentlyUsedItem =
            HomeRecentlyUsedItem(
                title = json.optFlexibleString("title"),
                productPath = json.optFlexibleString("productPath"),
            )
    }
}
