package top.solriza.yyp.features.video

/** Content type for strip items; every episode shares the same (null) type. */
internal class VideoEpisodeStripItemsContentType(
    private val items: List<VideoEpisodeGroupEpisode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still throws on an out-of-range index, even though the result is always null.
        items[index]
        return null
    }
}
