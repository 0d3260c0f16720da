/*
 * Holds the screen state for the paged saved list: the items, the current page, the loading flags,
 * the uuid being deleted and the last error.
 */
package top.solriza.yyp.features.texttojyutping

import top.solriza.yyp.core.localization.AppStrings

data class TextToJyutpingSavedListUiState(
    val items: List<TextToJyutpingSavedItem> = emptyList(),
    val page: Int = 1,
    val hasNext: Boolean = false,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val errorText: String = "",
    val errorLocaleRevision: Int = AppStrings.localeRevision,
    val deletingUuid: String = ""
) {
    // Errors produced under a different locale are hidden.
    val displayErrorText: String
        get() = errorText.takeIf { errorLocaleRevision == AppStrings.localeRevision }.orEmpty()
}
