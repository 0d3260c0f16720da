/*
 * Holds the paged record list screen state. It starts on page 1 with loading set, and keeps errors
 * tagged with the locale revision.
 */
package top.solriza.yyp.features.texttojyutping

import top.solriza.yyp.core.localization.AppStrings

data class TextToJyutpingExportRecordListUiState(
    val records: List<TextToJyutpingExportRecord> = emptyList(),
    val page: Int = 1,
    val hasNext: Boolean = false,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val errorText: String = "",
    val errorLocaleRevision: Int = AppStrings.localeRevision,
) {
    /**
     * Hides an error created under an earlier locale revision, so a message in the old language is
     * not shown after a switch.
     */
    val displayErrorText: String
        get() = if (errorLocaleRevision == AppStrings.localeRevision) errorText else ""
}
