/*
 * Returns contentType of items[index] for an index; the result may be null.
 */
package top.solriza.yyp.features.audio

private class AudioContentHomeTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
