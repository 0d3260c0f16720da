package top.solriza.yyp.features.texttojyutping

import android.content.Context
import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal const val TextToJyutpingExportFileCacheDir = "text-to-jyutping-export-files"

suspend fun prepareTextToJyutpingExportFile(
    context: Context,
    url: String,
    filename: String
): File = withContext(Dispatchers.IO) {
    val cleanUrl = normalizeTextToJyutpingExportFileUrl(url)
    val localUri = cleanUrl.takeIf { it.startsWith("file://") }?.let { Uri.parse(it) }
    localUri?.path?.let(::File)?.takeIf { it.isFile }?.let { return@withContext it }
    val localPathFile = File(cleanUrl)
    when {
        cleanUrl.startsWith("http://") || cleanUrl.startsWith("https://") -> Unit
        // A plain filesystem path to an existing file is used as is. Any other value fails here,
        // including blank input, which normalizes to "" and is never a file.
        localPathFile.isFile -> return@withContext localPathFile
        else -> error(AppStrings.get(R.string.learning_text_to_jyutping_export_file_cache_3bba0df0))
    }

    val cacheDir = File(context.cacheDir, TextToJyutpingExportFileCacheDir).apply { mkdirs() }
    val cachedFile = File(
        cacheDir,
        "${cleanUrl.sha256()}-${safeTextToJyutpingExportFilename(filename)}"
    )
    // A zero-length file counts as missing, so it is downloaded again.
    if (cachedFile.isFile && cachedFile.length() > 0L) return@withContext cachedFile

    val tempFile = File(cacheDir, "${cachedFile.name}.tmp")
    // Removes a temp file left by an earlier interrupted download.
    runCatching { tempFile.delete() }

    val connection = (URL(cleanUrl).openConnection() as HttpURLConnection).apply {
        connectTimeout = 10_000
        readTimeout = 20_000
        instanceFollowRedirects = true
    }
    try {
        val code = connection.responseCode
        if (code !in 200..299) {
            error(AppStrings.get(R.string.learning_text_to_jyutping_export_file_cache_dc215006, code))
        }
        connection.inputStream.use { input ->
            tempFile.outputStream().use { output -> input.copyTo(output) }
        }
        if (tempFile.length() <= 0L) {
            error(AppStrings.get(R.string.learning_text_to_jyutping_export_file_cache_462ef4fe))
        }
        // If the rename fails, the temp file is copied over the target and then deleted.
        if (!tempFile.renameTo(cachedFile)) {
            tempFile.copyTo(cachedFile, overwrite = true)
            tempFile.delete()
        }
        cachedFile
    } finally {
        connection.disconnect()
        // After a successful rename the temp file is already gone, so this only cleans up after an
        // error.
        if (tempFile.exists()) runCatching { tempFile.delete() }
    }
}

// Values without a scheme are joined onto the download host with exactly one '/'; a path that
// already starts with files/ replaces the base's own /files.
internal fun normalizeTextToJyutpingExportFileUrl(raw: String): String {
    val value = raw.trim()
    if (value.isBlank()) return ""
    return when {
        value.startsWith("//") -> "https:$value"
        value.startsWith("http://") || value.startsWith("https://") || value.startsWith("file://") -> value
        value.startsWith("/files/") || value.startsWith("files/") -> {
            "https://downloads.app.example/files".removeSuffix("/files").trimEnd('/') + "/" +
                value.trimStart('/')
        }
        else -> "https://downloads.app.example/files".trimEnd('/') + "/" + value.trimStart('/')
    }
}

internal fun safeTextToJyutpingExportFilename(filename: String): String {
    // The fallback keeps the original's type: names ending in .pdf, in any case, get export.pdf,
    // and all others get export.png.
    val fallback = if (filename.endsWith(".pdf", ignoreCase = true)) "export.pdf" else "export.png"
    return filename.trim()
        .ifBlank { fallback }
        .replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")
        .take(96)
        .ifBlank { fallback }
}

private fun String.sha256(): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
    // Produces 64 lowercase hex characters.
    return bytes.joinToString("") { "%02x".format(it) }
}
