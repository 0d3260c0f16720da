/*
 * Normalizes remote asset URLs. Protocol-relative URLs and the two listed avatar hosts are forced
 * to https, absolute URLs are kept, and relative paths are joined to the base URL.
 */
package top.solriza.yyp.core.network

import top.solriza.yyp.core.config.AppConfig

fun normalizeRemoteAssetUrl(raw: String, baseUrl: String = AppConfig.apiBaseUrl): String {
    val value = raw.trim()
    // Blank input gives an empty string.
    if (value.isBlank()) return ""
    if (value.startsWith("//")) return "https:$value"
    if (value.startsWith("http://wx.qlogo.cn/") || value.startsWith("http://thirdwx.qlogo.cn/")) {
        return "https://${value.removePrefix("http://")}"
    }
    return if (value.startsWith("http://") || value.startsWith("https://")) {
        value
    } else {
        // Join base URL and relative path with exactly one slash
        baseUrl.trimEnd('/') + "/" + value.trimStart('/')
    }
}
