/*
 * Immutable snapshot of the personal check-in records list: records, current page, paging flags
 * and error text.
 */
package top.solriza.yyp.features.checkin

internal data class CheckinMyRecordsUiState(
    val items: List<CheckinPersonalRecord> = emptyList(),
    val page: Int = 1,
    val hasNext: Boolean = false,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val errorText: String = ""
)
