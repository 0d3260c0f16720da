/*
 * Adapts a key function taking an index and item into the index-only key lambda a lazy list
 * expects.
 */
package top.solriza.yyp.features.vocabulary

private class VocabularyDetailKeySelector(
    private val key: (Int, VocabularyDetailItem) -> Any,
    private val items: List<VocabularyDetailItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
