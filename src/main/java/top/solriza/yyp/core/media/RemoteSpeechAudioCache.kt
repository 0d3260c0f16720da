/*
 * Turns a speech URL into a local file path, running on the IO dispatcher. Other strings are
 * returned trimmed but otherwise untouched. http(s) sources are downloaded once into an app cache
 * folder, under a file name taken from source.sha256(). Each download goes to a .tmp file and is
 * moved into place only after a 2xx response and a non-empty body, so a partial file never counts
 * as a cache hit.
 */
package top.solriza.yyp.core.media

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal class RemoteSpeechAudioCache(context: Context) {
    private val cacheDir = File(context.applicationContext.cacheDir, "speech-audio").apply {
        mkdirs()
    }

    suspend fun cachedPath(url: String): String = withContext(Dispatchers.IO) {
        val source = url.trim()
        if (!source.startsWith("http://") && !source.startsWith("https://")) return@withContext source

        // The folder is created again in case it was cleared after construction.
        cacheDir.mkdirs()
        val cachedFile = File(cacheDir, "${source.sha256()}.mp3")
        // A zero-length file does not count as a hit and is downloaded again.
        if (cachedFile.isFile && cachedFile.length() > 0L) {
            return@withContext cachedFile.absolutePath
        }

        val temporaryFile = File(cacheDir, "${cachedFile.name}.tmp")
        // Removes any temporary file left over from an earlier failed attempt.
        runCatching { temporaryFile.delete() }
        val connection = (URL(source).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8_000
            readTimeout = 12_000
            instanceFollowRedirects = true
        }
        try {
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                // error throws with a localized message that includes the status code, and the
                // finally block still disconnects.
                error(AppStrings.get(R.string.locale_80a6b1a8f8e7, responseCode))
            }
            connection.inputStream.use { input ->
                temporaryFile.outputStream().use { output -> input.copyTo(output) }
            }

            if (temporaryFile.length() <= 0L) {
                error(AppStrings.get(R.string.locale_20d5a86d306b))
            }
            // If the rename fails, the file is copied over the target instead and the temporary
            // file is then deleted.
            if (!temporaryFile.renameTo(cachedFile)) {
                temporaryFile.copyTo(cachedFile, overwrite = true)
                temporaryFile.delete()
            }

            cachedFile.absolutePath
        } finally {
            connection.disconnect()
            // On any thrown failure, the partial temporary file is removed here.
            if (temporaryFile.exists()) runCatching { temporaryFile.delete() }
        }
    }
}
