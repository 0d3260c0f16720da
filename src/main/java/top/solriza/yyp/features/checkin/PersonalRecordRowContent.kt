/*
 * Draws one personal record row, always marked as not viewed, whose click opens that record.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class PersonalRecordRowContent(
    private val item: CheckinPersonalRecord,
    private val onOpen: (CheckinPersonalRecord) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The click action is keyed on onOpen and record, so it is rebuilt only when either
        // changes.
        item.also { record ->
            CheckinPersonalRecordRow(
                item = record,
                isViewed = false,
                onClick = remember(onOpen, record) { CheckinMyRecordOpenAction(onOpen, record) }
            )
        }
    }
}
