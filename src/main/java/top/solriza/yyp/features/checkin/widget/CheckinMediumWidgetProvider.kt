/*
 * Medium-size widget receiver; narrow widgets still fall back to the Small layout.
 */
package top.solriza.yyp.features.checkin.widget

class CheckinMediumWidgetProvider : CheckinWidgetProvider() {
    override val defaultFamily: CheckinWidgetFamily = CheckinWidgetFamily.Medium
}
