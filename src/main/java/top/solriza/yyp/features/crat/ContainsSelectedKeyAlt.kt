/*
 * Tests a key against the selection value captured at construction, so a selection replaced later
 * is not seen by this instance.
 */
package top.solriza.yyp.features.crat

internal class ContainsSelectedKeyAlt(
    private val selection: CratVocabularySelectionState
) : (String) -> Boolean {
    override fun invoke(key: String): Boolean = selection.contains(key)
}
