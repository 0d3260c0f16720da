/*
 * Holds immutable selection-mode state, where each operation returns a new copy. Toggling reports
 * its outcome alongside the new state, so callers can react to the limit or to an inactive mode.
 */
package top.solriza.yyp.features.crat

data class CratVocabularySelectionState(
    val isActive: Boolean = false,
    val selectedEntryIds: Set<String> = emptySet(),
) {
    val count: Int
        get() = selectedEntryIds.size

    /**
     * Keeps any existing selection. Cancel instead resets to the defaults, clearing the ids and
     * leaving the mode.
     */
    fun begin(): CratVocabularySelectionState = copy(isActive = true)
    fun cancel(): CratVocabularySelectionState = CratVocabularySelectionState()

    fun toggle(id: String): CratVocabularySelectionChange {
        if (!isActive) return CratVocabularySelectionChange(this, CratVocabularySelectionToggleResult.Inactive)
        // Removal is checked before the limit, so deselecting still works with 20 ids selected; a
        // 21st new id is refused.
        if (id in selectedEntryIds) {
            return CratVocabularySelectionChange(
                state = copy(selectedEntryIds = selectedEntryIds - id),
                result = CratVocabularySelectionToggleResult.Deselected,
            )
        }
        if (selectedEntryIds.size >= MaximumCount) {
            return CratVocabularySelectionChange(this, CratVocabularySelectionToggleResult.LimitReached)
        }
        return CratVocabularySelectionChange(
            state = copy(selectedEntryIds = selectedEntryIds + id),
            result = CratVocabularySelectionToggleResult.Selected,
        )
    }

    /**
     * Drops ids missing from the given set and keeps the active flag.
     */
    fun retainValidEntryIds(validEntryIds: Set<String>): CratVocabularySelectionState {
        val retainedIds = selectedEntryIds.intersect(validEntryIds)
        return copy(selectedEntryIds = retainedIds)
    }

    fun contains(id: String): Boolean = id in selectedEntryIds

    fun prefill(candidates: List<CratVocabularySelectionCandidate>): CratVocabularySelectionPrefill? {
        // The output order follows the candidates, not the selection order. Selected ids without a
        // matching candidate are skipped, and line n of the words pairs with line n of the pinyin.
        val selected = candidates.filter { it.id in selectedEntryIds }
        if (selected.isEmpty()) return null
        return CratVocabularySelectionPrefill(
            words = selected.joinToString("\n") { it.word },
            pinyin = selected.joinToString("\n") { it.pinyin },
        )
    }

    companion object {
        const val MaximumCount: Int = 20
    }
}
