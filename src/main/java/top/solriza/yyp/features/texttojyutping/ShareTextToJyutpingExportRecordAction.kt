/*
 * Click callback that shares one export record in a coroutine. The shared uuid state works as a
 * single-slot lock.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShareTextToJyutpingExportRecordAction(
    private val record: TextToJyutpingExportRecord,
    private val scope: CoroutineScope,
    private val sharingRecordUuid: MutableState<String>,
    private val context: Context,
    private val dialogMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Only one record can be shared at a time.
        if (sharingRecordUuid.value.isNotBlank()) {
            return
        }
        // Claim the slot before launching, so a second tap that comes before the coroutine runs is
        // already refused.
        sharingRecordUuid.value = record.uuid
        // The launched call clears the slot in its finally block once it is done.
        scope.launch {
            shareTextToJyutpingExportRecord(
                context = context,
                record = record,
                dialogMessage = dialogMessage,
                sharingRecordUuid = sharingRecordUuid
            )
        }
    }
}
