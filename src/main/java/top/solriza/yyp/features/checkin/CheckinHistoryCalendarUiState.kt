/*
 * Calendar screen state that starts out loading, with no month data and no error text.
 */
package top.solriza.yyp.features.checkin

data class CheckinHistoryCalendarUiState(
    val data: CheckinCalendarMonth? = null,
    val loading: Boolean = true,
    val errorText: String = "",
)
