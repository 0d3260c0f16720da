/*
 * Records one microphone clip per book paragraph, files it under the app's files directory, and
 * plays clips back one at a time or as a sequence, exposing progress as Compose state. load picks
 * the active book and rebuilds the records map from the newest file per paragraph on disk. start
 * writes into a cache file, and stop moves that file into the book directory and replaces the map
 * entry. Playback chains through completion listeners: a finished player starts the next queued
 * clip while isPlayingAllRecords holds. Starting a recording stops playback first.
 */
package top.solriza.yyp.features.cantonesebook

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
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
import top.solriza.yyp.features.learningbasics.LearningUiMessageState

class CantoneseBookRecordingController {
    /**
     * Replaced with a new map on every change rather than mutated, so Compose readers see each
     * update.
     */
    var records by mutableStateOf<Map<Int, CantoneseBookLocalRecording>>(emptyMap())
        private set
    var isRecording by mutableStateOf(false)
        private set
    /**
     * Non-null only while recording; stop reads it to decide which paragraph the clip belongs to.
     */
    var recordingParagraphIndex by mutableStateOf<Int?>(null)
        private set
    var recordingDurationMilliseconds by mutableStateOf(0L)
        private set
    var playbackParagraphIndex by mutableStateOf<Int?>(null)
        private set
    var isRecordPlaybackPlaying by mutableStateOf(false)
        private set
    /**
     * The completion listener checks this before advancing, so clearing it ends a play-all chain
     * after the current clip.
     */
    var isPlayingAllRecords by mutableStateOf(false)
        private set
    private val messageState = LearningUiMessageState()
    var message by messageState
        private set
    /**
     * Null means the message concerns the whole book, as when play-all finds no recordings.
     */
    var messageParagraphIndex by mutableStateOf<Int?>(null)
        private set

    /**
     * Runs the ticker on the main thread, so its state writes happen on the same thread as the UI.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    private var activeBookId: String = ""
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var tempRecordingFile: File? = null
    private var startedAtMilliseconds = 0L

    /**
     * A recording still in progress is saved under the previous book, because stop runs before
     * activeBookId is reassigned; errors from that stop are discarded.
     */
    fun load(context: Context, bookId: String) {
        appContext = context.applicationContext
        stopPlayback()
        if (isRecording) runCatching(::stop)
        activeBookId = bookId
        records = loadRecords(context.applicationContext, bookId)
        clearMessage()
    }

    fun hasRecord(paragraphIndex: Int): Boolean = paragraphIndex in records

    fun clearMessage() {
        message = ""
        messageParagraphIndex = null
    }

    /**
     * A recording already running is stopped first without runCatching, so a failed save there
     * throws and the new take never begins. Setup failures release the recorder, reset state and
     * throw IllegalStateException.
     */
    fun start(context: Context, bookId: String, paragraphIndex: Int) {
        appContext = context.applicationContext
        if (isRecording) stop()
        stopPlayback()
        activeBookId = bookId
        recordingParagraphIndex = paragraphIndex
        recordingDurationMilliseconds = 0L
        clearMessage()
        // Millisecond suffix keeps takes apart, e.g. book "a b", paragraph 3 gives
        // cantonese_book_a_b_3_<millis>.m4a.
        val file = File(
            context.applicationContext.cacheDir,
            "cantonese_book_${bookId.safeId()}_${paragraphIndex}_${System.currentTimeMillis()}.m4a"
        )
        val nextRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context.applicationContext)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        // Mono AAC in MPEG-4 at 16 kHz and 32 kbps; source, format and encoder must be set before
        // the output file, prepare and start.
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
        } catch (cause: Exception) {
            runCatching { nextRecorder.release() }
            resetRecordingState()
            throw IllegalStateException(AppStrings.get(R.string.learning_cantonese_book_recording_f2db458c), cause)
        }

        // Fields are assigned only after start succeeds, so a failed setup leaves the controller
        // idle.
        recorder = nextRecorder
        tempRecordingFile = file
        startedAtMilliseconds = System.currentTimeMillis()
        isRecording = true
        mainHandler.post(ticker)
    }

    /**
     * Returns silently when idle. All fields are cleared before the validity check, so the
     * controller ends idle even when the method throws.
     */
    fun stop() {
        if (!isRecording) return
        // Elapsed wall-clock time, clamped: 75 s elapsed stores 60000.
        recordingDurationMilliseconds = (System.currentTimeMillis() - startedAtMilliseconds)
            .coerceIn(0L, 60_000L)
        mainHandler.removeCallbacks(ticker)
        val paragraphIndex = recordingParagraphIndex
        val file = tempRecordingFile
        val context = appContext
        val bookId = activeBookId
        val active = recorder
        recorder = null
        isRecording = false
        // MediaRecorder.stop throws when no audio data was captured; that is swallowed here and
        // the file check below decides the outcome.
        runCatching { active?.stop() }
        runCatching { active?.release() }
        tempRecordingFile = null
        recordingParagraphIndex = null
        startedAtMilliseconds = 0L

        // A missing paragraph, file or context, or an empty file, discards the take and throws
        // instead of saving.
        if (paragraphIndex == null || file == null || context == null || !isValidRecording(file)) {
            runCatching { file?.delete() }
            throw IllegalStateException(AppStrings.get(R.string.learning_cantonese_book_recording_c6b3d505))
        }
        val saved = saveRecording(context, bookId, paragraphIndex, file)
        records = records + (paragraphIndex to saved)
        message = AppStrings.get(R.string.learning_cantonese_book_recording_c3cd1a6d)
        messageParagraphIndex = paragraphIndex
    }

    /**
     * Tapping the paragraph that is playing stops it; any other paragraph cancels play-all and
     * plays just its own clip.
     */
    fun playRecord(paragraphIndex: Int) {
        val record = records[paragraphIndex]
        if (record == null) {
            message = AppStrings.get(R.string.learning_cantonese_book_recording_6328b2e0)
            messageParagraphIndex = paragraphIndex
            return
        }
        if (isRecordPlaybackPlaying && playbackParagraphIndex == paragraphIndex) {
            stopPlayback()
            return
        }
        isPlayingAllRecords = false
        play(record, remaining = emptyList())
    }

    fun togglePlayAll(paragraphCount: Int) {
        if (isPlayingAllRecords) {
            stopPlayback()
            return
        }
        // Queue in paragraph order, skipping gaps; records at paragraphCount or above are ignored,
        // e.g. records {1, 4} with count 3 gives [1].
        val queue = (0 until paragraphCount).mapNotNull(records::get)
        val first = queue.firstOrNull()
        if (first == null) {
            message = AppStrings.get(R.string.learning_cantonese_book_recording_d631d843)
            messageParagraphIndex = null
            return
        }
        isPlayingAllRecords = true
        play(first, remaining = queue.drop(1))
    }

    /**
     * Detaching the listener before release stops a pending completion from starting the next
     * clip.
     */
    fun stopPlayback() {
        player?.run {
            setOnCompletionListener(null)
            runCatching { pause() }
            release()
        }
        player = null
        playbackParagraphIndex = null
        isRecordPlaybackPlaying = false
        isPlayingAllRecords = false
    }

    fun stopActivity() {
        if (isRecording) runCatching(::stop)
        stopPlayback()
    }

    fun release() {
        mainHandler.removeCallbacks(ticker)
        if (isRecording) runCatching(::stop)
        stopPlayback()
        recorder = null
        tempRecordingFile = null
    }

    /**
     * remaining is captured by the listener and shrinks by one per clip; a failure anywhere stops
     * the whole chain and reports against that clip's paragraph.
     */
    private fun play(record: CantoneseBookLocalRecording, remaining: List<CantoneseBookLocalRecording>) {
        stopPlaybackForNext()
        val nextPlayer = MediaPlayer()
        player = nextPlayer
        try {
            nextPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            nextPlayer.setOnCompletionListener {
                if (isPlayingAllRecords && remaining.isNotEmpty()) {
                    play(remaining.first(), remaining.drop(1))
                } else {
                    stopPlayback()
                }
            }
            nextPlayer.setDataSource(record.file.absolutePath)
            nextPlayer.prepare()
            nextPlayer.start()
            // Set only after start succeeds, so the UI never shows a paragraph that failed to
            // play.
            playbackParagraphIndex = record.paragraphIndex
            isRecordPlaybackPlaying = true
        } catch (_: Exception) {
            stopPlayback()
            message = AppStrings.get(R.string.learning_cantonese_book_recording_da0eaec8)
            messageParagraphIndex = record.paragraphIndex
        }
    }

    /**
     * Same teardown as stopPlayback but leaves isPlayingAllRecords set, so a chain can continue
     * into the next clip.
     */
    private fun stopPlaybackForNext() {
        player?.run {
            setOnCompletionListener(null)
            runCatching { pause() }
            release()
        }
        player = null
        playbackParagraphIndex = null
        isRecordPlaybackPlaying = false
    }

    /**
     * Unlike stop, this also zeroes the duration, since a failed start recorded nothing.
     */
    private fun resetRecordingState() {
        mainHandler.removeCallbacks(ticker)
        recorder = null
        tempRecordingFile = null
        recordingParagraphIndex = null
        startedAtMilliseconds = 0L
        recordingDurationMilliseconds = 0L
        isRecording = false
    }

    /**
     * Final name is "<index>-<millis>.m4a". When rename fails the file is copied and the cache
     * copy deleted; a copy error propagates out of stop.
     */
    private fun saveRecording(context: Context, bookId: String, paragraphIndex: Int, tempFile: File): CantoneseBookLocalRecording {
        val directory = recordingsDirectory(context, bookId).apply { mkdirs() }
        val output = File(directory, "${paragraphIndex}-${System.currentTimeMillis()}.m4a")
        records[paragraphIndex]?.file?.let { old -> runCatching { old.delete() } }
        if (!tempFile.renameTo(output)) {
            tempFile.copyTo(output, overwrite = true)
            runCatching { tempFile.delete() }
        }
        // Also clears any other file for this paragraph left behind by earlier failed deletions.
        removeOlderFiles(directory, paragraphIndex, keeping = output)
        return CantoneseBookLocalRecording(paragraphIndex, output, output.lastModified())
    }

    /**
     * The index is the text before the first "-", so "3-1700.m4a" maps to 3 and non-numeric names
     * are skipped. With several files per index the latest lastModified wins; a missing directory
     * yields an empty map.
     */
    private fun loadRecords(context: Context, bookId: String): Map<Int, CantoneseBookLocalRecording> =
        recordingsDirectory(context, bookId)
            .listFiles { file -> file.isFile && file.extension == "m4a" }
            .orEmpty()
            .mapNotNull { file ->
                val index = file.nameWithoutExtension.substringBefore("-").toIntOrNull() ?: return@mapNotNull null
                CantoneseBookLocalRecording(index, file, file.lastModified())
            }
            .groupBy { record -> record.paragraphIndex }
            .mapValues { (_, values) -> values.maxBy { value -> value.modifiedAtMilliseconds } }

    /**
     * Matches files of any extension whose name prefix parses to paragraphIndex, sparing only
     * keeping.
     */
    private fun removeOlderFiles(directory: File, paragraphIndex: Int, keeping: File) {
        directory.listFiles().orEmpty().forEach { file ->
            if (file == keeping) return@forEach
            val index = file.nameWithoutExtension.substringBefore("-").toIntOrNull()
            if (index == paragraphIndex) runCatching { file.delete() }
        }
    }

    /**
     * Each book gets its own folder, CantoneseBookRecords/<safeId> under filesDir.
     */
    private fun recordingsDirectory(context: Context, bookId: String): File =
        File(File(context.filesDir, "CantoneseBookRecords"), bookId.safeId())

    private fun isValidRecording(file: File): Boolean = file.exists() && file.length() > 0L

    /**
     * Each run of disallowed characters becomes one underscore, so "my book!" becomes "my_book_";
     * a blank result becomes "unknown".
     */
    private fun String.safeId(): String = replace(Regex("[^A-Za-z0-9_-]+"), "_").ifBlank { "unknown" }

    // Updates the elapsed time and stops the recording once it reaches one minute.
    private val ticker = object : Runnable {
        override fun run() {
            // Ending without reposting stops the loop once recording ends by any path.
            if (!isRecording) return
            recordingDurationMilliseconds = (System.currentTimeMillis() - startedAtMilliseconds)
                .coerceIn(0L, 60_000L)
            if (recordingDurationMilliseconds >= 60_000L) {
                runCatching(::stop)
                return
            }
            // 200 ms resolution: the limit may be noticed up to about 200 ms late, and the stored
            // value is still clamped to 60000.
            mainHandler.postDelayed(this, 200L)
        }
    }
}
