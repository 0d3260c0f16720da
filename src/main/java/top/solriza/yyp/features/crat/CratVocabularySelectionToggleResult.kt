/*
 * Outcome of a selection toggle, returned with the resulting state.
 */
package top.solriza.yyp.features.crat

enum class CratVocabularySelectionToggleResult {
    Selected,
    Deselected,
    LimitReached,
    Inactive,
}
