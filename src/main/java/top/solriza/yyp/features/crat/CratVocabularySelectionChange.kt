/*
 * Bundles a vocabulary selection state with a toggle result so that both can be returned together.
 */
package top.solriza.yyp.features.crat

data class CratVocabularySelectionChange(
    val state: CratVocabularySelectionState,
    val result: CratVocabularySelectionToggleResult
)
