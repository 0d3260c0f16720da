/*
 * Records a microphone take for each paragraph of one content item, keeps the newest take per
 * paragraph in app storage, and plays takes back, exposing status as Compose state for the UI.
 * load sets the content and lists saved takes; start writes AAC audio to a cache file while a
 * main-looper ticker tracks elapsed time; stop validates that file and moves it into storage and
 * into records. Starting a take ends playback, and load ends both. start and stop throw
 * IllegalStateException, while playback and background stops report through message.
 */
package top.solriza.yyp.features.audio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal class AudioContentShadowingRecordingController {
    /**
     * Holds only paragraphs whose saved file is non-empty; replaced as a whole map so observers
     * see each change.
     */
    var records by mutableStateOf(emptyMap<String, AudioContentShadowingLocalRecording>())
        private set

    var isRecording by mutableStateOf(false)
        private set

    var recordingParagraphKey by mutableStateOf<String?>(null)
        private set

    /**
     * Clamped to 0..60,000 ms; keeps its final value after stop until the next start zeroes it.
     */
    var recordingDurationMilliseconds by mutableLongStateOf(0L)
        private set

    var playbackParagraphKey by mutableStateOf<String?>(null)
        private set

    var isRecordPlaybackPlaying by mutableStateOf(false)
        private set

    var message by mutableStateOf("")
        private set

    /**
     * Every ticker post goes through this handler, so removeCallbacks on it cancels any queued
     * tick.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    private var activeContentId = ""
    private var recorder: MediaRecorder? = null
    private var tempRecordingFile: File? = null
    private var startedAtMilliseconds = 0L
    private var player: MediaPlayer? = null

    // Updates the elapsed time and stops the recording once the maximum duration is reached.
    private val ticker = object : Runnable {
        override fun run() {
            if (!isRecording) return
            // Example: started at 1,000 and now 61,250 gives 60,250, clamped to 60,000, which
            // reaches the cap and ends the take.
            recordingDurationMilliseconds = (System.currentTimeMillis() - startedAtMilliseconds)
                .coerceIn(0L, AudioContentShadowingRecordingMaxDurationMilliseconds)
            if (recordingDurationMilliseconds >= AudioContentShadowingRecordingMaxDurationMilliseconds) {
                // stop can throw, and an exception escaping a posted Runnable is not caught by the
                // looper, so the failure goes to message instead.
                runCatching { stop() }.onSuccess { message = AppStrings.get(R.string.media_717c1b5f26e0) }
                    .onFailure { message = it.message ?: AppStrings.get(R.string.media_c6b3d505e584) }
                return
            }
            mainHandler.postDelayed(this, RecordingProgressIntervalMilliseconds)
        }
    }

    fun load(context: Context, contentId: String, paragraphKeys: List<String>) {
        appContext = context.applicationContext
        // Ends any take before activeContentId changes, so it is saved under the content it was
        // recorded for.
        stopActivity()
        activeContentId = contentId
        records = paragraphKeys.mapNotNull { paragraphKey ->
            loadRecording(context.applicationContext, contentId, paragraphKey)?.let { paragraphKey to it }
        }.toMap()
        message = ""
    }

    fun hasRecord(paragraphKey: String): Boolean = records[paragraphKey] != null

    fun clearMessage() { message = "" }

    fun start(context: Context, contentId: String, paragraphKey: String) {
        val targetContext = context.applicationContext
        // Checked before any state change, so a refusal leaves a running take and playback
        // untouched.
        if (ContextCompat.checkSelfPermission(targetContext, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            throw IllegalStateException(AppStrings.get(R.string.media_7d3e8d489924))
        }
        appContext = targetContext
        // A failure stopping the previous take propagates from here before a new recorder exists.
        if (isRecording) stop()
        stopPlayback()
        activeContentId = contentId
        recordingParagraphKey = paragraphKey
        recordingDurationMilliseconds = 0L
        message = ""
        val outputFile = File(
            targetContext.cacheDir,
            "audio_content_shadowing_${AudioContentShadowingStorageKey.pathComponent(contentId)}_" +
                "${System.currentTimeMillis()}.m4a"
        )
        // The Context constructor exists from API 31; older levels use the deprecated one.
        val nextRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(targetContext)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        try {
            // MediaRecorder requires this order: source, output format, encoder settings, output
            // file, then prepare and start.
            nextRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            nextRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            nextRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            nextRecorder.setAudioChannels(1)
            nextRecorder.setAudioSamplingRate(16_000)
            nextRecorder.setAudioEncodingBitRate(32_000)
            nextRecorder.setOutputFile(outputFile.absolutePath)
            nextRecorder.prepare()
            nextRecorder.start()
        } catch (exception: Exception) {
            // Each cleanup step is wrapped so its failure cannot replace the original exception,
            // which is kept as the cause.
            runCatching { nextRecorder.release() }
            runCatching { outputFile.delete() }
            resetRecordingState()
            throw IllegalStateException(AppStrings.get(R.string.media_f2db458c2c5a), exception)
        }
        recorder = nextRecorder
        tempRecordingFile = outputFile
        startedAtMilliseconds = System.currentTimeMillis()
        isRecording = true
        mainHandler.post(ticker)
    }

    fun stop() {
        if (!isRecording) return
        // Same clamp as the ticker, so a late stop still reports at most 60,000 ms.
        recordingDurationMilliseconds = (System.currentTimeMillis() - startedAtMilliseconds)
            .coerceIn(0L, AudioContentShadowingRecordingMaxDurationMilliseconds)
        mainHandler.removeCallbacks(ticker)
        val paragraphKey = recordingParagraphKey
        val tempFile = tempRecordingFile
        val context = appContext
        val contentId = activeContentId
        // Fields are copied to locals and cleared first, so a re-entrant call returns early at the
        // isRecording check.
        val activeRecorder = recorder
        recorder = null
        isRecording = false
        var stopError: Throwable? = null
        // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as after
        // a very short take; the error is held so release still runs.
        try {
            activeRecorder?.stop()
        } catch (error: Throwable) {
            stopError = error
        }
        runCatching { activeRecorder?.release() }
        tempRecordingFile = null
        recordingParagraphKey = null
        startedAtMilliseconds = 0L
        // Any missing piece or an empty file discards the take and throws, leaving records
        // unchanged.
        if (stopError != null || paragraphKey == null || tempFile == null || context == null ||
            !isValidRecording(tempFile)
        ) {
            runCatching { tempFile?.delete() }
            throw IllegalStateException(AppStrings.get(R.string.media_c6b3d505e584))
        }
        // Replaces any earlier take for this paragraph on disk, and the map entry for the same key
        // is overwritten too.
        runCatching {
            saveRecording(
                context = context,
                contentId = contentId,
                paragraphKey = paragraphKey,
                tempFile = tempFile
            )
        }.onSuccess { saved ->
            records = records + (paragraphKey to saved)
            message = AppStrings.get(R.string.media_c3cd1a6db440)
        }.onFailure { error ->
            runCatching { tempFile.delete() }
            // Thrown inside onFailure, so it escapes stop with the save error as cause.
            throw IllegalStateException(AppStrings.get(R.string.media_f070c41e17ef), error)
        }
    }

    fun playRecord(paragraphKey: String) {
        val record = records[paragraphKey] ?: run {
            message = AppStrings.get(R.string.media_6328b2e0d6b1)
            return
        }
        // Calling again for the paragraph already playing acts as a toggle and only stops it.
        if (isRecordPlaybackPlaying && playbackParagraphKey == paragraphKey) {
            stopPlayback()
            return
        }
        stopPlayback()
        val nextPlayer = MediaPlayer()
        // Assigned before setup so stopPlayback in the catch releases a half-configured player.
        player = nextPlayer
        try {
            nextPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            nextPlayer.setOnCompletionListener { stopPlayback() }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            nextPlayer.setOnErrorListener { _, _, _ ->
                stopPlayback()
                message = AppStrings.get(R.string.media_da0eaec8960f)
                true
            }
            nextPlayer.setDataSource(record.file.absolutePath)
            nextPlayer.prepare()
            nextPlayer.start()
            playbackParagraphKey = paragraphKey
            isRecordPlaybackPlaying = true
            message = ""
        } catch (exception: Exception) {
            stopPlayback()
            message = AppStrings.get(R.string.media_da0eaec8960f)
        }
    }

    fun stopPlayback() {
        // Listeners are cleared before release so neither callback fires for a player being torn
        // down.
        player?.let { activePlayer ->
            activePlayer.setOnCompletionListener(null)
            activePlayer.setOnErrorListener(null)
            // pause throws IllegalStateException in states such as after a failed prepare, so it
            // is wrapped.
            runCatching { activePlayer.pause() }
            activePlayer.release()
        }
        player = null
        playbackParagraphKey = null
        isRecordPlaybackPlaying = false
    }

    fun stopActivity() {
        if (isRecording) {
            // Unlike a direct stop call, failures here go to message instead of being thrown.
            runCatching { stop() }.onFailure { message = it.message ?: AppStrings.get(R.string.media_c6b3d505e584) }
        }
        stopPlayback()
    }

    fun release() {
        mainHandler.removeCallbacks(ticker)
        stopActivity()
        recorder = null
        tempRecordingFile = null
    }

    /**
     * Undoes start's changes after a failed setup; message and activeContentId stay as start set
     * them.
     */
    private fun resetRecordingState() {
        mainHandler.removeCallbacks(ticker)
        recorder = null
        tempRecordingFile = null
        recordingParagraphKey = null
        recordingDurationMilliseconds = 0L
        startedAtMilliseconds = 0L
        isRecording = false
    }

    private fun loadRecording(
        context: Context,
        contentId: String,
        paragraphKey: String
    ): AudioContentShadowingLocalRecording? {
        val file = recordingFile(context, contentId, paragraphKey)
        if (!isValidRecording(file)) return null
        return AudioContentShadowingLocalRecording(paragraphKey, file, file.lastModified())
    }

    private fun saveRecording(
        context: Context,
        contentId: String,
        paragraphKey: String,
        tempFile: File
    ): AudioContentShadowingLocalRecording {
        val targetFile = recordingFile(context, contentId, paragraphKey)
        val directory = checkNotNull(targetFile.parentFile)
        check(directory.isDirectory || directory.mkdirs()) { AppStrings.get(R.string.media_bd1109762146) }
        // The pending copy lives in the target directory, so the move is a rename within one file
        // system and can replace atomically.
        val pendingFile = File(directory, "recording.pending.m4a")
        runCatching { pendingFile.delete() }
        tempFile.copyTo(pendingFile, overwrite = true)
        check(isValidRecording(pendingFile)) { AppStrings.get(R.string.media_42f449f700e4) }
        try {
            try {
                Files.move(
                    pendingFile.toPath(),
                    targetFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                )
            } catch (_: AtomicMoveNotSupportedException) {
                // Fall back to a plain replacing move where atomic moves are unavailable.
                Files.move(pendingFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // After a successful move the pending file is gone, so this delete matters only when
            // the move failed.
            runCatching { pendingFile.delete() }
            // If the cache file cannot be deleted now, it is scheduled for removal at process
            // exit.
            if (!tempFile.delete()) tempFile.deleteOnExit()
        }
        check(isValidRecording(targetFile)) { AppStrings.get(R.string.media_42f449f700e4) }
        return AudioContentShadowingLocalRecording(paragraphKey, targetFile, targetFile.lastModified())
    }

    /**
     * Example: contentId A and paragraphKey B give
     * filesDir/AudioContentShadowingRecords/<component of A>/<component of B>/recording.m4a, one
     * fixed file per paragraph.
     */
    private fun recordingFile(context: Context, contentId: String, paragraphKey: String): File =
        File(
            File(File(context.filesDir, RecordingsRootDirectory), AudioContentShadowingStorageKey.pathComponent(contentId)),
            "${AudioContentShadowingStorageKey.pathComponent(paragraphKey)}/recording.m4a"
        )

    /**
     * A regular file of at least one byte; the audio data itself is not checked.
     */
    private fun isValidRecording(file: File): Boolean = file.isFile && file.length() > 0L

    private companion object {
        /**
         * About 300 ticks over a full 60,000 ms take.
         */
        const val RecordingProgressIntervalMilliseconds = 200L
        const val RecordingsRootDirectory = "AudioContentShadowingRecords"
    }
}
