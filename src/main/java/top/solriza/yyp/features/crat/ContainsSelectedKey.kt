/*
 * Answers whether a key belongs to the selection value passed in at construction.
 */
package top.solriza.yyp.features.crat

internal class ContainsSelectedKey(
    private val selection: CratVocabularySelectionState
) : (String) -> Boolean {
    override fun invoke(key: String): Boolean = selection.contains(key)
}
