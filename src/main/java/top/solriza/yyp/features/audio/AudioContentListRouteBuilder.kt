/*
 * Builds the /audio/list route path with a query string from an AudioContentListQuery.
 */
package top.solriza.yyp.features.audio

internal object AudioContentListRouteBuilder {
    /** 将列表查询参数拼接为音频列表产品路径，空白参数省略。 */
    fun productPath(query: AudioContentListQuery): String {
        // Pairs keep this fixed order. Values are trimmed before encoding, and blank ones are
        // dropped.
        val params = listOf(
            "title" to query.title,
            "emptyText" to query.emptyText,
            "category" to query.category,
            "collection" to query.collection,
            "collectionId" to query.collectionId,
            "tag" to query.tag,
            "tagId" to query.tagId,
            "speechRate" to query.speechRate
        ).mapNotNull { (key, value) ->
            value.trim().takeIf { it.isNotBlank() }?.let { "$key=${CratSafeEncoder.encode(it)}" }
        }
        // With every value blank, the bare path is returned without "?". With only category " book
        // " set, one pair is emitted: category= followed by the encoded "book".
        return if (params.isEmpty()) "/audio/list" else "/audio/list?${params.joinToString("&")}"
    }
}
