/*
 * Models a promotion shown in the audio list and decides whether it can be displayed. That depends
 * on whether its path resolves to an in-app route through AppRoutes.resolve. fromJson reads
 * "noticeDetail" before "detail", reads "uuid" before "id", and defaults navigateType to "mppath".
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.routing.AppRoutes

data class AudioContentListPromotion(
    val uuid: String,
    val title: String,
    val detail: String,
    val navigateType: String,
    val path: String,
    val imageUrl: String
) {
    /**
     * Uses the path as the identity when the uuid is blank.
     */
    val id: String
        get() = uuid.ifBlank { path }

    val isDisplayable: Boolean
        get() = title.isNotBlank() && hasNavigationTarget

    /**
     * Unlike isDisplayable, this accepts a blank path for text-only notices; a non-blank path must
     * still resolve.
     */
    val isInformationalDisplayable: Boolean
        get() = title.isNotBlank() &&
            (path.isBlank() || canNavigateOnAndroid)

    val hasNavigationTarget: Boolean
        get() = path.isNotBlank() && canNavigateOnAndroid

    /**
     * Calls AppRoutes.resolve on every read.
     */
    private val canNavigateOnAndroid: Boolean
        get() = AppRoutes.resolve(path) != null

    companion object {
        fun fromJson(json: JSONObject): AudioContentListPromotion {
            val uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") }
            val detail = json.optFlexibleString("noticeDetail").ifBlank {
                json.optFlexibleString("detail")
            }
            return AudioContentListPromotion(
                uuid = uuid,
                title = json.optFlexibleString("title"),
                detail = detail,
                navigateType = json.optFlexibleString("navigateType").ifBlank { "mppath" },
                path = json.optFlexibleString("path"),
                imageUrl = json.optFlexibleString("imageUrl")
            )
        }
    }
}
