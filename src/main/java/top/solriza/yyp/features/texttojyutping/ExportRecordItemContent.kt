/*
 * Renders one export record row of a lazy list from its index, building open and share actions for
 * that record. The row is flagged as sharing only when the shared uuid state equals this record's
 * uuid, so at most one row shows sharing at a time.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class ExportRecordItemContent(
    private val items: List<TextToJyutpingExportRecord>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val sharingRecordUuid: MutableState<String>,
    private val dialogMessage: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws IndexOutOfBoundsException.
        val record = items[index]
        ExportRecordRow(
            record = record,
            sharing = sharingRecordUuid.value == record.uuid,
            onOpen = remember(context, record) { OpenTextToJyutpingExportPreviewAction(context = context, record = record) },
            onShare = remember(record, scope, context) {
                // Remembered on record, scope and context, so it is rebuilt only when one of them
                // changes. It is handed the shared uuid and dialog message holders directly.
                ShareTextToJyutpingExportRecordAction(
                    record = record,
                    scope = scope,
                    sharingRecordUuid = sharingRecordUuid,
                    context = context,
                    dialogMessage = dialogMessage
                )
            }
        )
    }
}
