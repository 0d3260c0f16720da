/*
 * Builds the detail path for an audio item, choosing the poetry route when any category slug
 * normalizes to "poetry" and appending accessToken only when it is non-blank.
 */
package top.solriza.yyp.features.audio

import java.net.URLEncoder

object AudioContentDetailRouteResolver {
    fun productPath(
        uuid: String,
        accessToken: String,
        categorySlugs: List<String>,
    ): String {
        val prefix = if (categorySlugs.any { normalizedCategoryKey(it) == "poetry" }) {
            "/poetry/detail"
        } else {
            "/audio/detail"
        }
        return buildString {
            append(prefix)
            append("?uuid=")
            append(uuid.encodeForQuery())
            if (accessToken.isNotBlank()) {
                append("&accessToken=")
                append(accessToken.encodeForQuery())
            }
        }
    }

    private fun String.encodeForQuery(): String {
        // Values are trimmed first, and the "+" that URLEncoder produces for spaces is rewritten
        // to "%20", so " a b" becomes "a%20b".
        return URLEncoder.encode(trim(), Charsets.UTF_8.name()).replace("+", "%20")
    }
}
