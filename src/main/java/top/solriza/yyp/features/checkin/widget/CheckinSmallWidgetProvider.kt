/*
 * Small-size widget receiver; every instance renders the Small layout regardless of width.
 */
package top.solriza.yyp.features.checkin.widget

class CheckinSmallWidgetProvider : CheckinWidgetProvider() {
    override val defaultFamily: CheckinWidgetFamily = CheckinWidgetFamily.Small
}
