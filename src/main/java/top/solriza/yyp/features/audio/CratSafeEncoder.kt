/*
 * URL-encodes text as UTF-8, writing spaces as "%20" rather than "+".
 */
package top.solriza.yyp.features.audio

import java.net.URLEncoder

internal object CratSafeEncoder {
    fun encode(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")
}
