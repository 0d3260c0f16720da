/*
 * Models one favorite entry read from a JSON object and derives from its raw fields a display
 * title, the id used to open its detail, a validity check and a list key. fromJson reads each
 * field through the flexible opt helpers and lowercases targetBizType, so stableKey always carries
 * the lowercase form.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class ProfileFavoriteItem(
    val favoriteId: Int,
    val uuid: String,
    val title: String,
    val name: String,
    val singer: String,
    val needVip: Boolean,
    val accessToken: String,
    val targetUid: String,
    val targetUuid: String,
    val targetBizType: String,
    val categoryInfo: ProfileFavoriteContentCategory?,
) {
    /**
     * Picks title first, then "name - singer", then name alone, then a localized placeholder; e.g.
     * blank title, name "A" and singer "B" give "A - B", while a blank singer gives just "A".
     */
    val displayTitle: String
        get() = when {
            title.isNotBlank() -> title
            name.isNotBlank() && singer.isNotBlank() -> "$name - $singer"
            name.isNotBlank() -> name
            else -> AppStrings.get(R.string.shell_b2c8f49aaec4)
        }

    /**
     * Prefers targetUuid and falls back to uuid only when targetUuid is blank.
     */
    val detailUuid: String
        get() = targetUuid.ifBlank { uuid }

    /**
     * An item needs a positive favoriteId and a non-blank detailUuid; ProfileFavoriteListResult
     * drops any item that fails this.
     */
    val isValid: Boolean
        get() = favoriteId > 0 && detailUuid.isNotBlank()

    /**
     * Joins id, target uid, detail uuid and biz type with dashes; e.g. 7, "u1", "x", "song" gives
     * "7-u1-x-song".
     */
    val stableKey: String
        get() = "$favoriteId-$targetUid-$detailUuid-$targetBizType"

    companion object {
        /**
         * categoryInfo is null when "categoryInfo" is absent or not an object, since optJSONObject
         * returns null then.
         */
        fun fromJson(json: JSONObject): ProfileFavoriteItem = ProfileFavoriteItem(
            favoriteId = json.optFlexibleInt("favoriteId"),
            uuid = json.optFlexibleString("uuid"),
            title = json.optFlexibleString("title"),
            name = json.optFlexibleString("name"),
            singer = json.optFlexibleString("singer"),
            needVip = json.optFlexibleBoolean("needVip"),
            accessToken = json.optFlexibleString("accessToken"),
            targetUid = json.optFlexibleString("targetUid"),
            targetUuid = json.optFlexibleString("targetUuid"),
            targetBizType = json.optFlexibleString("targetBizType").lowercase(),
            categoryInfo = json.optJSONObject("categoryInfo")?.let(ProfileFavoriteContentCategory::fromJson),
        )
    }
}
