/*
 * Adapts a per-item key function into a lookup by index over items.
 */
package top.solriza.yyp.features.audio

private class AudioContentListKeyAt(
    private val key: (AudioContentListItem) -> Any,
    private val items: List<AudioContentListItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
