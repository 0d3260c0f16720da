/*
 * Adapts a per-item content-type function into a lookup by index over a fixed item list.
 */
package top.solriza.yyp.features.audio

private class AudioContentListContentTypeAt(
    private val contentType: (AudioContentListItem) -> Any?,
    private val items: List<AudioContentListItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
