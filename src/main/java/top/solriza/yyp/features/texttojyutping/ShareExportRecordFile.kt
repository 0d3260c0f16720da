package top.solriza.yyp.features.texttojyutping

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands the downloaded [file] to the system share sheet through the app's FileProvider (its
 * cache folder of exports, res/xml/file_provider_paths.xml), with read access for the receiver.
 */
internal fun shareExportRecordFile(context: Context, record: TextToJyutpingExportRecord, file: File) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val mimeType = record.contentType.ifBlank {
        if (record.format == "pdf") "application/pdf" else "image/png"
    }
    val send = Intent(Intent.ACTION_SEND)
        .setType(mimeType)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_TITLE, record.displayFilename)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val chooser = Intent.createChooser(send, record.displayTitle)
    // Starting from a non-activity context requires a new task.
    if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}
