/*
 * Parses one page of favorites: the "list" and "categories" arrays become items and categories,
 * each keeping only entries whose isValid is true, and hasNext is read through the flexible
 * boolean helper.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean

data class ProfileFavoriteListResult(
    val items: List<ProfileFavoriteItem>,
    val categories: List<ProfileFavoriteContentCategory>,
    val hasNext: Boolean,
) {
    companion object {
        /**
         * Filtering runs after mapping, so an entry with favoriteId 0 is parsed and then removed,
         * which can leave items shorter than the "list" array.
         */
        fun fromJson(json: JSONObject): ProfileFavoriteListResult = ProfileFavoriteListResult(
            items = json.optJSONArray("list")
                .asObjectList()
                .map(ProfileFavoriteItem::fromJson)
                .filter(ProfileFavoriteItem::isValid),
            categories = json.optJSONArray("categories")
                .asObjectList()
                .map(ProfileFavoriteContentCategory::fromJson)
                .filter(ProfileFavoriteContentCategory::isValid),
            hasNext = json.optFlexibleBoolean("hasNext"),
        )
    }
}
