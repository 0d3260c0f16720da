/*
 * Bundles an identifier, a cache key and a numeric request id.
 */
package top.solriza.yyp.features.translate

internal data class TranslateInlineJyutpingRequest(
    val identifier: String,
    val cacheKey: String,
    val requestId: Long
)
