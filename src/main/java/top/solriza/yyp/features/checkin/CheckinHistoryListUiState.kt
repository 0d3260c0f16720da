/*
 * Immutable state for a paged check-in history list; its defaults start loading on page 1 with no
 * items.
 */
package top.solriza.yyp.features.checkin

data class CheckinHistoryListUiState(
    val items: List<CheckinHistoryItem> = emptyList(),
    val page: Int = 1,
    val hasNext: Boolean = false,
    val isGuest: Boolean = false,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val errorText: String = "",
)
