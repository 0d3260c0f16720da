/*
 * Parses a notice JSON object into an immutable value whose computed properties decide whether it
 * can appear as a text notice or as a spotlight image; the checks are recomputed from the stored
 * fields on every read.
 */
package top.solriza.yyp.features.home

import java.net.URL

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class HomeNotice(
    val uuid: String,
    val type: String,
    val title: String,
    val navigateType: String,
    val path: String,
    val appId: String,
    val imageUrl: String,
    val detail: String,
    val closeable: Boolean,
    val rememberRead: Boolean,
    val popup: Boolean,
) {
    /**
     * Popup notices never qualify here.
     */
    val isDisplayable: Boolean
        get() = uuid.isNotBlank() && title.isNotBlank() && !popup

    val isSpotlightDisplayable: Boolean
        get() = uuid.isNotBlank() && imageUrl.isNotBlank() && canNavigateOnAndroid

    val canNavigateOnAndroid: Boolean
        get() {
            if (path.isBlank()) return false
            // Matching trims and lowercases the type; thirdmp and mpad are refused, and any other
            // type, blank included, defers to resolvesAndroidProductPath.
            return when (navigateType.trim().lowercase()) {
                "thirdmp", "mpad" -> false
                "h5" -> resolvesAndroidProductPath(path) || runCatching {
                    val url = URL(path)
                    url.protocol == "http" || url.protocol == "https"
                }.getOrDefault(false)
                "mppath", "" -> resolvesAndroidProductPath(path)
                else -> resolvesAndroidProductPath(path)
            }
        }

    companion object {
        fun fromJson(json: JSONObject): HomeNotice {
            val title = json.optFlexibleString("title")
            val path = json.optFlexibleString("path")
            val imageUrl = json.optFlexibleString("imageUrl")
            // Missing uuid: non-blank parts are joined, so title "Sale", blank path and imageUrl
            // "a.png" give "Sale-a.png"; all blank leaves it empty, failing both display checks.
            val uuid = json.optFlexibleString("uuid").ifBlank {
                listOf(title, path, imageUrl)
                    .filter { it.isNotBlank() }
                    .joinToString("-")
            }
            return HomeNotice(
                uuid = uuid,
                type = json.optFlexibleString("type"),
                title = title,
                navigateType = json.optFlexibleString("navigateType"),
                path = path,
                appId = json.optFlexibleString("appId"),
                imageUrl = imageUrl,
                detail = json.optFlexibleString("noticeDetail"),
                closeable = json.optFlexibleBoolean("closeable"),
                rememberRead = json.optFlexibleBoolean("rememberRead", true),
                popup = json.optFlexibleBoolean("popup"),
            )
        }
    }
}
