/*
 * Adapts the VIP and product-path callbacks into one calendar-day handler that passes every tapped
 * day to openCalendarDay.
 */
package top.solriza.yyp.features.checkin

internal class CalendarDayOpener(
    private val onRequireVip: () -> Unit,
    private val onOpenProductPath: (String) -> Unit
) : (CheckinCalendarDay) -> Unit {
    override fun invoke(day: CheckinCalendarDay) {
        openCalendarDay(onRequireVip, onOpenProductPath, day)
    }
}
