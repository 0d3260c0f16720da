/*
 * Prepares the record's export file from its url and display filename, then shares it. An ordinary
 * failure becomes a dialog message, and the sharing marker is cleared if it still names this
 * record.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun shareTextToJyutpingExportRecord(
    context: Context,
    record: TextToJyutpingExportRecord,
    dialogMessage: MutableState<String>,
    sharingRecordUuid: MutableState<String>
) {
    try {
        val file = prepareTextToJyutpingExportFile(
            context = context.applicationContext,
            url = record.url,
            filename = record.displayFilename
        )
        shareExportRecordFile(context, record, file)
    } catch (cancelled: CancellationException) {
        // Rethrow cancellation so the coroutine still ends as cancelled and no error dialog is
        // shown.
        throw cancelled
    } catch (exception: Exception) {
        // Any other failure, whether in preparing or sharing, only sets the dialog text and is not
        // rethrown.
        dialogMessage.value = AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_02ffea14)
    } finally {
        // Release the sharing lock only if it still belongs to this record.
        if (sharingRecordUuid.value == record.uuid) {
            // A blank value means no share is running, which lets the action start another.
            sharingRecordUuid.value = ""
        }
    }
}
