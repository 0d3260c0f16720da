/*
 * Turns an index into the key function's result for items[index].
 */
package top.solriza.yyp.features.audio

private class AudioContentHomeKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
