/*
 * Records microphone audio for a check-in into an M4A file under the cache directory and exposes
 * the progress as Compose state. start() configures and starts a MediaRecorder. A main-looper
 * ticker then refreshes the elapsed time every 200 ms and calls stop() once the limit is reached.
 * stop() finalizes the recording and validates the file, while discard() tears everything down and
 * deletes the file. Because start() calls discard() first, a controller holds at most one
 * recording at a time.
 */
package top.solriza.yyp.features.checkin

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

class CheckinRecorderController {
    /**
     * Compose-observable state with private setters: the UI can read these values, but only start,
     * stop, discard and the ticker change them.
     */
    var isRecording by mutableStateOf(false)
        private set
    var filePath by mutableStateOf("")
        private set
    var durationMilliseconds by mutableStateOf(0L)
        private set
    /**
     * A 60 s default that each start() call replaces with its own argument.
     */
    var maxDurationMilliseconds by mutableStateOf(60_000L)
        private set

    private var recorder: MediaRecorder? = null
    /**
     * Wall-clock start time; the elapsed time is always computed as System.currentTimeMillis()
     * minus this value.
     */
    private var startedAtMilliseconds = 0L
    /**
     * Posting to the main looper keeps the ticker's state writes on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Updates the elapsed time and stops the recording once the limit is reached.
    private val ticker = object : Runnable {
        override fun run() {
            // Guards against a tick that runs after stop or discard has already ended the
            // recording.
            if (!isRecording) return
            // Clamped to the limit. For example, with a start at 1000, now at 61500 and a 60000
            // limit, the result is 60000, which triggers the stop below.
            durationMilliseconds = (System.currentTimeMillis() - startedAtMilliseconds)
                .coerceIn(0L, maxDurationMilliseconds)
            if (durationMilliseconds >= maxDurationMilliseconds) {
                // stop() throws when the file is empty; that error is swallowed here, and stop()
                // has already discarded by then.
                runCatching { stop() }
            } else {
                mainHandler.postDelayed(this, 200L)
            }
        }
    }

    fun start(context: Context, checkinId: String, maxDurationMilliseconds: Int) {
        // A zero or negative limit throws before any previous recording is touched.
        check(maxDurationMilliseconds > 0) { AppStrings.get(R.string.media_8fc5ed7ef973) }
        // Releases any earlier recorder and deletes its file, including a finished one, so calling
        // start again drops the previous take.
        discard()
        this.maxDurationMilliseconds = maxDurationMilliseconds.toLong()
        val file = recordingFile(context, checkinId)
        // From API 31 the context constructor is used; older devices fall back to the deprecated
        // no-argument constructor.
        val nextRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        // MediaRecorder needs this order: source, format, encoder and its parameters, output file,
        // prepare, then start. The result is mono AAC at 16 kHz and 32 kbit/s in an MPEG-4
        // container.
        try {
            nextRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            nextRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            nextRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            nextRecorder.setAudioChannels(1)
            nextRecorder.setAudioSamplingRate(16_000)
            nextRecorder.setAudioEncodingBitRate(32_000)
            nextRecorder.setOutputFile(file.absolutePath)
            nextRecorder.prepare()
            nextRecorder.start()
        } catch (error: Exception) {
            // The half-configured recorder is released, and the controller stays in the reset
            // state left by discard().
            runCatching { nextRecorder.release() }
            throw IllegalStateException(AppStrings.get(R.string.media_f2db458c2c5a), error)
        }
        // State is published only after the recorder has started successfully.
        recorder = nextRecorder
        filePath = file.absolutePath
        durationMilliseconds = 0L
        startedAtMilliseconds = System.currentTimeMillis()
        isRecording = true
        // The first tick runs on the next pass of the main loop.
        mainHandler.post(ticker)
    }

    fun stop() {
        if (!isRecording) return
        // The final duration is fixed before teardown, using the same clamp as the ticker.
        durationMilliseconds = (System.currentTimeMillis() - startedAtMilliseconds)
            .coerceIn(0L, maxDurationMilliseconds)
        mainHandler.removeCallbacks(ticker)
        val activeRecorder = recorder
        // The field is cleared before stopping, so a later discard() won't stop this recorder a
        // second time.
        recorder = null
        isRecording = false
        // MediaRecorder.stop throws if no data was captured; that failure is swallowed, and the
        // file check below decides the outcome.
        runCatching { activeRecorder?.stop() }
        runCatching { activeRecorder?.release() }
        // A missing or zero-length file is deleted and the state reset, then error() throws
        // IllegalStateException to the caller.
        if (!isValidRecording(filePath)) {
            discard()
            error(AppStrings.get(R.string.media_c6b3d505e584))
        }
    }

    /**
     * Works in any state, because each step is null-guarded or wrapped in runCatching.
     */
    fun discard() {
        mainHandler.removeCallbacks(ticker)
        runCatching { recorder?.stop() }
        runCatching { recorder?.release() }
        recorder = null
        isRecording = false
        // Deletes the file even after a successful stop, so callers must take the path before
        // discarding.
        if (filePath.isNotBlank()) {
            runCatching { File(filePath).delete() }
        }
        filePath = ""
        durationMilliseconds = 0L
        startedAtMilliseconds = 0L
    }

    private fun recordingFile(context: Context, checkinId: String): File {
        // Each run of disallowed characters becomes one underscore, so "day 3!" becomes "day_3_".
        // Only an empty id falls back to "1". The timestamp suffix stops successive takes from
        // sharing a name.
        val safeCheckinId = checkinId.replace(Regex("[^A-Za-z0-9_-]+"), "_").ifBlank { "1" }
        return File(context.cacheDir, "checkin_${safeCheckinId}_${System.currentTimeMillis()}.m4a")
    }

    /**
     * A file that exists but is zero-length counts as invalid.
     */
    private fun isValidRecording(path: String): Boolean {
        if (path.isBlank()) return false
        val file = File(path)
        return file.exists() && file.length() > 0L
    }
}
