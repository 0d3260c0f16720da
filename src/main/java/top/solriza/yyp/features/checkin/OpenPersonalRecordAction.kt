/*
 * A zero-argument click action that calls onOpen with the personal record captured at
 * construction.
 */
package top.solriza.yyp.features.checkin

private class OpenPersonalRecordAction(
    private val onOpen: (CheckinPersonalRecord) -> Unit,
    private val record: CheckinPersonalRecord
) : () -> Unit {
    override fun invoke() {
        onOpen(record)
    }
}
