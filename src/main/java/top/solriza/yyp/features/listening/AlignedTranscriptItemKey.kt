/*
 * Computes the key for each index by passing the index and its item to key.
 */
package top.solriza.yyp.features.listening

internal class AlignedTranscriptItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
