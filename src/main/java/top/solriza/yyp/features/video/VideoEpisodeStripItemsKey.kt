package top.solriza.yyp.features.video

/** Maps a strip index to the caller's key for the episode at that position. */
internal class VideoEpisodeStripItemsKey(
    private val key: (Int, VideoEpisodeGroupEpisode) -> Any,
    private val items: List<VideoEpisodeGroupEpisode>
) : (Int) -> Any {
    /**
     * Indexes items directly, so an index outside the list throws rather than yielding a key.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
