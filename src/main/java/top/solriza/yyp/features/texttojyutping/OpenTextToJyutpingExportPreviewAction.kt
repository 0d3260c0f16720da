/*
 * Wraps opening the export preview for one record as a no-argument callback that keeps the context
 * and record.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context

internal class OpenTextToJyutpingExportPreviewAction(
    private val context: Context,
    private val record: TextToJyutpingExportRecord
) : () -> Unit {
    override fun invoke() {
        openTextToJyutpingExportPreview(context, record)
    }
}
