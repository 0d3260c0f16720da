/*
 * Describes an audio entry point and converts it into a list query whose title and empty text
 * depend on its kind.
 */
package top.solriza.yyp.features.audio

/** 音频入口参数，可转换为列表查询。 */
data class AudioContentPortalEntry(
    val kind: String,
    val title: String,
    val subtitle: String,
    val categorySlug: String
) {
    /**
     * Known kinds use fixed route titles instead of title.
     */
    private val routeTitle: String
        get() = when (kind) {
            "poetry" -> "\u53e4\u8bd7\u8bcd"
            "book" -> "\u7ca4\u6587\u8bfb\u672c"
            "daily_voice" -> "\u6bcf\u65e5\u7ca4\u542c"
            else -> title
        }

    /**
     * categorySlug becomes the category unchanged, so the query's displayTitle may still come from
     * sourceTitleForCategory. The empty text is routeTitle followed by a fixed suffix.
     */
    val query: AudioContentListQuery
        get() = AudioContentListQuery(
            title = routeTitle,
            emptyText = "$routeTitle\u6682\u65f6\u6ca1\u6709\u5185\u5bb9",
            category = categorySlug
        )
}
