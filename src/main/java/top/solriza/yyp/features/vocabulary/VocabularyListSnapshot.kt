/*
 * Holds one cached state of the vocabulary list: the loaded items, page number, whether more pages
 * exist, an error and backfill progress, tagged with the locale revision current when it was
 * built.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.localization.AppStrings

internal data class VocabularyListSnapshot(
    val items: List<VocabularyEntry>,
    val page: Int,
    val hasNext: Boolean,
    val errorMessage: String,
    val errorLocaleRevision: Int = AppStrings.localeRevision,
    val backfillState: VocabularyPaginationBackfillState = VocabularyPaginationBackfillState()
) {
    // Errors recorded under a different locale are hidden rather than shown in the wrong language.
    val displayErrorMessage: String
        get() = if (errorLocaleRevision == AppStrings.localeRevision) errorMessage else ""

    companion object {
        /**
         * Starts at page 1 with no further pages, and its empty error keeps displayErrorMessage
         * empty under any locale revision.
         */
        val Empty = VocabularyListSnapshot(
            items = emptyList(),
            page = 1,
            hasNext = false,
            errorMessage = ""
        )
    }
}
