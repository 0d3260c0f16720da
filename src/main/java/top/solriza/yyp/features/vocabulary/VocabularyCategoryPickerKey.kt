/*
 * Turns a key function that takes an index and a category into an index-only lambda by looking up
 * the category in items.
 */
package top.solriza.yyp.features.vocabulary

private class VocabularyCategoryPickerKey(
    private val key: (Int, VocabularyCategory) -> Any?,
    private val items: List<VocabularyCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
