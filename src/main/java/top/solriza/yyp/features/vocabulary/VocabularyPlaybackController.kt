/*
 * Plays the jyutping audio of vocabulary entries as a queue of segment clips, one at a time,
 * through a remote speech player. Each toggle or batch call stops current playback, fills the
 * queue and calls playNext. playNext pops one item, reports the key and segment through the
 * callbacks, and plays a URL built from the jyutping and the voice folder. When a clip ends,
 * handlePlaybackEnded moves on at once or after the item's pause. An empty queue or a failed start
 * ends in stop.
 */
package top.solriza.yyp.features.vocabulary

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.collections.ArrayDeque
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

class VocabularyPlaybackController(
    context: Context,
    private val onPlayingChanged: (String?) -> Unit,
    private val onActiveSegmentChanged: (String?, Int?) -> Unit = { _, _ -> },
    private val onError: (String) -> Unit,
) {
    // Read once at construction: "male" or "jyutnet" in any case select jyutnet, and anything
    // else, including a missing value, selects neoi.
    private val voiceFolder = context.applicationContext
        .getSharedPreferences("yyp_settings", Context.MODE_PRIVATE)
        .getString("voice_scheme", "female")
        .orEmpty()
        .trim()
        .lowercase()
        .let { scheme -> if (scheme == "male" || scheme == "jyutnet") "jyutnet" else "neoi" }
    // A player error clears the queue before it is reported, so the error callback sees playback
    // already stopped.
    private val player = RemoteSpeechAudioPlayer(context.applicationContext, ::handlePlaybackEnded, { message ->
        stop()
        onError(message)
    })
    private val mainHandler = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<VocabularyPlaybackQueueItem>()
    // Key of the entry now sounding, or null when idle; the toggles compare against it to choose
    // between stop and restart.
    private var playingKey: String? = null
    // Pause owed after the current clip, copied from its queue item in playNext.
    private var currentDelayAfterMs: Long = 0L

    fun toggle(entry: VocabularyEntry) {
        toggle(entry.uuid, entry.segments, entry.word)
    }

    fun toggle(key: String, segments: List<VocabularySegment>, title: String = "") {
        if (playingKey == key) {
            stop()
            return
        }
        val items = vocabularyPlaybackItems(segments)
        // Segments without playable jyutping are dropped, so an entry with none reports an error
        // and leaves current playback running.
        if (items.isEmpty()) {
            onError(AppStrings.get(R.string.learning_vocabulary_playback_controller_06fd3781))
            return
        }
        stop()
        val queueTitle = title.ifBlank { segments.joinToString("") { it.word } }
        queue += items.map { item ->
            item.toQueueItem(
                key = key,
                delayAfterMs = 0L,
                title = queueTitle,
                titleResourceId = if (queueTitle.isBlank()) {
                    R.string.learning_vocabulary_playback_controller_4eb264c7
                } else {
                    0
                },
                subtitleResourceId = R.string.learning_vocabulary_playback_controller_4eb264c7,
            )
        }
        playingKey = key
        onPlayingChanged(key)
        playNext()
    }

    fun toggleSegment(key: String, title: String, segmentIndex: Int, segment: VocabularySegment) {
        // Stops only when the single clip is already playing with nothing queued; a tap during a
        // whole-entry play of the same key restarts with just this segment.
        if (playingKey == key && queue.isEmpty()) {
            stop()
            return
        }
        val jyutping = segment.playableJyutping
        if (jyutping.isNullOrBlank()) {
            onError(AppStrings.get(R.string.learning_vocabulary_playback_controller_b5c2ed21))
            return
        }
        stop()
        val queueTitle = segment.word.ifBlank { title }
        queue += VocabularyPlaybackQueueItem(
            key = key,
            segmentIndex = segmentIndex,
            word = segment.word,
            jyutping = jyutping,
            delayAfterMs = 0L,
            title = queueTitle,
            subtitle = title,
            titleResourceId = if (segment.word.isBlank() && title.isBlank()) {
                R.string.learning_vocabulary_playback_controller_4eb264c7
            } else {
                0
            },
        )
        playNext()
    }

    fun startBatch(
        entries: List<VocabularyEntry>,
        repeatCount: Int,
        pauseMillis: Long,
        limit: Int? = null,
    ): Boolean {
        // Unplayable entries are skipped before the limit, so the limit counts playable entries; a
        // negative limit becomes 0 and gives the empty-batch error.
        val batchItems = entries
            .mapNotNull { entry ->
                val items = vocabularyPlaybackItems(entry.segments)
                if (items.isEmpty()) null else Triple(entry.uuid, entry.word, items)
            }
            .let { entryItems ->
                limit?.let { entryItems.take(it.coerceAtLeast(0)) } ?: entryItems
            }
        if (batchItems.isEmpty()) {
            onError(AppStrings.get(R.string.learning_vocabulary_playback_controller_a29663f6))
            return false
        }
        stop()
        val safeRepeatCount = repeatCount.coerceIn(1, 10)
        val safePauseMillis = pauseMillis.coerceIn(0L, 5_000L)
        val batchQueue = buildList {
            // Example: two entries of 2 clips each with repeatCount 2 give 8 items, and the pause
            // goes on the last clip of every repetition except the final clip of the batch.
            batchItems.forEachIndexed { entryIndex, (key, title, items) ->
            repeat(safeRepeatCount) { repeatIndex ->
                items.forEachIndexed { itemIndex, item ->
                    val isLast = entryIndex == batchItems.lastIndex &&
                        repeatIndex == safeRepeatCount - 1 &&
                        itemIndex == items.lastIndex
                    add(
                        item.toQueueItem(
                            key = key,
                            delayAfterMs = if (itemIndex == items.lastIndex && !isLast) {
                                safePauseMillis
                            } else {
                                0L
                            },
                            title = title,
                            subtitleResourceId = R.string.learning_vocabulary_playback_controller_88c7a416,
                        ),
                    )
                }
            }
            }
        }
        queue += batchQueue
        // playingKey is left unset here; playNext sets it from the first item.
        playNext()
        return true
    }

    fun stop() {
        // Drops any posted delayed playNext, so a stopped queue cannot resume.
        mainHandler.removeCallbacksAndMessages(null)
        currentDelayAfterMs = 0L
        queue.clear()
        player.stop()
        // Callbacks fire only when something was playing, so repeated stops stay quiet.
        if (playingKey != null) {
            playingKey = null
            onPlayingChanged(null)
            onActiveSegmentChanged(null, null)
        }
    }

    // Clears state without onPlayingChanged, then frees the player.
    fun release() {
        mainHandler.removeCallbacksAndMessages(null)
        queue.clear()
        currentDelayAfterMs = 0L
        playingKey = null
        onActiveSegmentChanged(null, null)
        player.release()
    }

    internal fun handlePlaybackEnded() {
        // The pause applies only when another item waits; otherwise playNext runs at once and
        // stops.
        if (currentDelayAfterMs > 0L && queue.isNotEmpty()) {
            mainHandler.postDelayed({ playNext() }, currentDelayAfterMs)
            return
        }
        playNext()
    }

    private fun playNext() {
        val queueItem = queue.removeFirstOrNull()
        if (queueItem == null) {
            stop()
            return
        }
        currentDelayAfterMs = queueItem.delayAfterMs
        // Fires only on a key change, so repeats of one entry in a batch stay quiet.
        if (playingKey != queueItem.key) {
            playingKey = queueItem.key
            onPlayingChanged(queueItem.key)
        }
        onActiveSegmentChanged(queueItem.key, queueItem.segmentIndex)
        player.play(
            AppMediaPlaybackSource(
                mediaId = "vocabulary-${queueItem.key}-${queueItem.segmentIndex}-${queueItem.jyutping.hashCode()}-${queue.size}",
                url = AppConfig.wordAudioUrl(queueItem.jyutping, voiceFolder),
                title = queueItem.title.ifBlank { queueItem.word },
                subtitle = queueItem.subtitle.appendNowPlayingPart(queueItem.word),
                titleResourceId = queueItem.titleResourceId.takeIf { it != 0 }
                    ?: if (queueItem.title.isBlank() && queueItem.word.isBlank()) {
                        R.string.learning_vocabulary_dashboard_screen_6cccec50
                    } else {
                        0
                    },
                subtitleResourceId = queueItem.subtitleResourceId,
            ),
        ).let { started ->
            if (!started) {
                stop()
            }
        }
    }

    private fun VocabularyPlaybackItem.toQueueItem(
        key: String,
        delayAfterMs: Long = 0L,
        title: String = "",
        subtitle: String = "",
        titleResourceId: Int = 0,
        subtitleResourceId: Int = 0,
    ): VocabularyPlaybackQueueItem =
        VocabularyPlaybackQueueItem(
            key = key,
            segmentIndex = segmentIndex,
            word = word,
            jyutping = jyutping,
            delayAfterMs = delayAfterMs,
            title = title,
            subtitle = subtitle,
            titleResourceId = titleResourceId,
            subtitleResourceId = subtitleResourceId,
        )
}

/**
 * Keeps each segment's original index: segments a, b without jyutping, and c give items 0 and 2.
 */
fun vocabularyPlaybackItems(segments: List<VocabularySegment>): List<VocabularyPlaybackItem> =
    segments.mapIndexedNotNull { index, segment ->
        segment.playableJyutping?.let { VocabularyPlaybackItem(index, segment.word, it) }
    }

/**
 * Example: ("Entry ", "word") gives "Entry · word", and ("", "word") gives "word".
 */
private fun String.appendNowPlayingPart(part: String): String =
    listOf(trim(), part.trim())
        .mapNotNull { value -> value.takeIf(String::isNotBlank) }
        .joinToString(" · ")
