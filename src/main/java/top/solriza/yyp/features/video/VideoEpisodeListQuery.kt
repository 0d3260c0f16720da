/*
 * Holds the filters for one video episode list request.
 */
package top.solriza.yyp.features.video

data class VideoEpisodeListQuery(
    val tag: String = "",
    val tagId: String = "",
    val mediaType: String = "video",
    val speechRate: String = "",
) {
    /**
     * Joins the four fields with "|", so the default query gives "||video|".
     */
    val id: String
        get() = listOf(tag, tagId, mediaType, speechRate).joinToString("|")
}
