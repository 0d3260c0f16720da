/*
 * Plays speech audio, either a queue of URLs one after another or a single URL while a coroutine
 * waits, through a local MediaPlayer or, when a Context was given, through an
 * AppMediaPlaybackClient. Each public play call first runs stop() and then bumps a generation
 * counter; every listener, delayed Runnable and handler carries the generation it started under
 * and quits when that no longer matches, so callbacks from replaced playback do nothing. Queues
 * advance from completion handlers, waiting each item's delay on the main Handler, and end with
 * onPlaybackEnded or, on a failure without continueOnError, onPlaybackError. The mode field
 * decides where pause, resume and background player events go, and all callbacks pass through
 * dispatch to reach the main thread.
 */
package top.solriza.yyp.core.media

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal class RemoteSpeechSequencePlayer(
    context: Context? = null,
    private val onItemChanged: (Int) -> Unit,
    private val onPlaybackEnded: () -> Unit,
    private val onPlaybackError: (String) -> Unit,
    private val playbackErrorMessage: String? = null,
    private val onPlaybackStateChanged: (Boolean, Boolean) -> Unit = { _, _ -> },
) {
    // Serves both the delayed start of the next item and callbacks posted from other threads;
    // stop() and release() clear every message on it.
    private val mainHandler = Handler(Looper.getMainLooper())
    // Exists only when a Context was passed; without it, playItems falls back to playLocalItems
    // and the source overload of playOneAndWait falls back to the URL overload.
    private val backgroundClient = context?.applicationContext?.let { applicationContext ->
        AppMediaPlaybackClient(
            context = applicationContext,
            onPlayerChanged = ::handleBackgroundPlayerChanged,
            onPlayerError = ::handleBackgroundPlayerError,
        )
    }
    // Created on first use by playCurrent or playOneAndWait and reused across items through
    // reset(); only release() drops it.
    private var mediaPlayer: MediaPlayer? = null
    // urls and localDelays are parallel lists read at currentIndex while mode is LocalQueue.
    private var urls: List<String> = emptyList()
    private var localDelays: List<Long> = emptyList()
    // backgroundSources and backgroundDelays are the parallel lists for BackgroundQueue, read at
    // the same currentIndex.
    private var backgroundSources: List<AppMediaPlaybackSource> = emptyList()
    private var backgroundDelays: List<Long> = emptyList()
    private var currentIndex: Int = 0
    private var continueOnError: Boolean = false

    // Bumped on every start and stop so that callbacks from an older playback are ignored.
    private var generation: Int = 0
    // Pending result of either playOneAndWait overload; resumed through an isActive check so a
    // second resume is skipped.
    private var backgroundContinuation: CancellableContinuation<Boolean>? = null
    private var mode: PlaybackMode = PlaybackMode.None
    // Only snapshots whose current media id equals this one are handled while mode is
    // BackgroundAwait.
    private var backgroundAwaitMediaId: String = ""
    // Records the id whose STATE_ENDED was already acted on, so repeated snapshots of the same
    // ended item advance the queue or finish the wait only once.
    private var handledEndedMediaId: String = ""
    // Set by pause() and cleared by resume() or stop(); a held next item waits for resume().
    private var paused: Boolean = false
    // Kept so resume() can run the next item at once when a pause caught the queue between items.
    private var pendingNext: Runnable? = null

    // Returns true when playback started, or when continueOnError let the queue run on past
    // failures, even if every item failed and it ended; returns false for an empty or all-blank
    // list and when the first item fails without continueOnError.
    fun playQueue(nextUrls: List<String>, continueOnError: Boolean = false): Boolean {
        stop()
        val playableUrls = nextUrls.filter(String::isNotBlank)
        if (playableUrls.isEmpty()) {
            return false
        }

        urls = playableUrls
        // Plain URL queues have no delays, so each next item starts inline from the completion
        // handler.
        localDelays = List(playableUrls.size) { 0L }
        currentIndex = 0
        this.continueOnError = continueOnError
        mode = PlaybackMode.LocalQueue
        // stop() already bumped the generation; this second bump gives the new queue its own value
        // that all its listeners capture.
        generation += 1
        if (playCurrent(generation)) {
            return true
        }
        return handleError(generation)
    }

    fun playLocalItems(
        nextItems: List<RemoteSpeechQueueItem>,
        continueOnError: Boolean = false,
    ): Boolean {
        stop()
        val playableItems = nextItems.filter { it.url.isNotBlank() }
        if (playableItems.isEmpty()) {
            return false
        }

        urls = playableItems.map { item -> item.url }
        // Negative delays become 0, e.g. delays [500, -20] wait 500 ms after the first item and
        // none after the second.
        localDelays = playableItems.map { item -> item.delayAfterMilliseconds.coerceAtLeast(0L) }
        currentIndex = 0
        this.continueOnError = continueOnError
        mode = PlaybackMode.LocalQueue
        generation += 1
        if (playCurrent(generation)) {
            return true
        }
        return handleError(generation)
    }

    fun playItems(
        nextItems: List<RemoteSpeechQueueItem>,
        continueOnError: Boolean = false,
    ): Boolean {
        if (backgroundClient == null) {
            return playLocalItems(nextItems, continueOnError)
        }
        // Stop runs only after the client check, so the fallback path does not stop twice.
        stop()
        val playableItems = nextItems.filter { it.url.isNotBlank() }
        if (playableItems.isEmpty()) {
            return false
        }

        generation += 1
        // Taken once for the whole queue and used as productPath for items whose own path is
        // blank.
        val returnProductPath = AppMediaNavigation.snapshotCurrentProductPath()
        backgroundSources = playableItems.mapIndexed { index, item ->
            item.toPlaybackSource(
                generation = generation,
                index = index,
                fallbackProductPath = returnProductPath,
            )
        }
        backgroundDelays = playableItems.map { item ->
            item.delayAfterMilliseconds.coerceAtLeast(0L)
        }
        currentIndex = 0
        this.continueOnError = continueOnError
        mode = PlaybackMode.BackgroundQueue
        if (playBackgroundCurrent(generation)) {
            return true
        }
        return handleBackgroundError(generation)
    }

    // Suspends until the URL finishes (true) or fails, is blank, or is stopped by another call
    // (false); cancelling the coroutine stops playback only if no newer playback has begun.
    suspend fun playOneAndWait(
        url: String,
    ): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters on the main thread so every field and the MediaPlayer are touched from one
            // thread.
            return withContext(Dispatchers.Main.immediate) {
                playOneAndWait(url)
            }
        }
        if (url.isBlank()) {
            return false
        }

        stop()
        generation += 1
        mode = PlaybackMode.LocalAwait
        val activeGeneration = generation
        return suspendCancellableCoroutine { continuation ->
            backgroundContinuation = continuation
            val player = mediaPlayer ?: MediaPlayer().also { createdPlayer ->
                mediaPlayer = createdPlayer
            }
            continuation.invokeOnCancellation {
                if (activeGeneration == generation) {
                    stop()
                }
            }

            try {
                player.reset()
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build(),
                )
                // While paused, a prepared player is left unstarted.
                player.setOnPreparedListener { preparedPlayer ->
                    if (activeGeneration != generation || paused) {
                        return@setOnPreparedListener
                    }
                    dispatch { onPlaybackStateChanged(true, false) }
                    preparedPlayer.start()
                }
                player.setOnCompletionListener {
                    finishOneAndWait(
                        activeGeneration = activeGeneration,
                        player = player,
                        continuation = continuation,
                        result = true,
                    )
                }
                player.setOnErrorListener { _, _, _ ->
                    finishOneAndWait(
                        activeGeneration = activeGeneration,
                        player = player,
                        continuation = continuation,
                        result = false,
                    )
                    true
                }
                player.setDataSource(url)
                // The (true, true) pair is sent while preparing and (true, false) once started,
                // matching the isPlaying, isPreparing order used for background snapshots.
                dispatch { onPlaybackStateChanged(true, true) }
                player.prepareAsync()
            } catch (_: Exception) {
                // setDataSource or prepareAsync threw, so the wait resolves to false at once
                // inside the suspend block.
                finishOneAndWait(
                    activeGeneration = activeGeneration,
                    player = player,
                    continuation = continuation,
                    result = false,
                )
            }
        }
    }

    // Ends the single-URL wait for its own generation only: detaches listeners, resets the player,
    // clears mode and resumes the caller with result.
    private fun finishOneAndWait(
        activeGeneration: Int,
        player: MediaPlayer,
        continuation: CancellableContinuation<Boolean>,
        result: Boolean,
    ) {
        if (activeGeneration != generation) {
            return
        }

        player.setOnPreparedListener(null)
        player.setOnCompletionListener(null)
        player.setOnErrorListener(null)
        runCatching { player.reset() }
        mode = PlaybackMode.None
        dispatch { onPlaybackStateChanged(false, false) }
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    // Same contract as the URL overload, but routed through the client; a blank or missing mediaId
    // becomes one derived from the generation, e.g. remote-speech-await-12, so ended snapshots can
    // be matched.
    suspend fun playOneAndWait(
        source: AppMediaPlaybackSource,
    ): Boolean {
        val client = backgroundClient ?: return playOneAndWait(source.url)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return withContext(Dispatchers.Main.immediate) {
                playOneAndWait(source)
            }
        }
        if (source.url.isBlank()) {
            return false
        }

        stop()
        generation += 1
        val activeGeneration = generation
        val mediaId = source.mediaId
            ?.takeIf { it.isNotBlank() }
            ?: "remote-speech-await-$activeGeneration"
        mode = PlaybackMode.BackgroundAwait
        backgroundAwaitMediaId = mediaId
        handledEndedMediaId = ""
        return suspendCancellableCoroutine { continuation ->
            backgroundContinuation = continuation
            continuation.invokeOnCancellation {
                if (activeGeneration == generation) {
                    stop()
                }
            }
            dispatch { onPlaybackStateChanged(true, true) }
            client.prepare(
                source = source.copy(mediaId = mediaId, url = source.url, audioContentType = C.AUDIO_CONTENT_TYPE_SPEECH),
                autoPlay = true,
            )
        }
    }

    // In background modes only the client is told; local modes also report not playing and not
    // preparing.
    fun pause() {
        paused = true
        when (mode) {
            PlaybackMode.BackgroundQueue,
            PlaybackMode.BackgroundAwait,
            -> backgroundClient?.pause()
            PlaybackMode.LocalQueue,
            PlaybackMode.LocalAwait,
            -> {
                runCatching {
                    // Only pauses a player that is playing.
                    mediaPlayer?.takeIf { player -> player.isPlaying }?.pause()
                }
                dispatch { onPlaybackStateChanged(false, false) }
            }
            PlaybackMode.None -> Unit
        }
    }

    // When a pause caught the queue between items, the held Runnable is taken off the Handler and
    // run now, which starts the next item instead of resuming the finished one.
    fun resume() {
        val wasPaused = paused
        paused = false
        val next = pendingNext
        if (wasPaused && next != null) {
            mainHandler.removeCallbacks(next)
            next.run()
            return
        }
        when (mode) {
            PlaybackMode.BackgroundQueue,
            PlaybackMode.BackgroundAwait,
            -> backgroundClient?.play()
            PlaybackMode.LocalQueue,
            PlaybackMode.LocalAwait,
            -> {
                runCatching {
                    mediaPlayer?.start()
                    dispatch { onPlaybackStateChanged(true, false) }
                }
            }
            PlaybackMode.None -> Unit
        }
    }

    // Clears every queue and wait, resolves a waiting playOneAndWait with false and resets the
    // local player, keeping it for reuse.
    fun stop() {
        generation += 1
        // Drops delayed next items and earlier posted callbacks; the final dispatch below comes
        // after this and so survives.
        mainHandler.removeCallbacksAndMessages(null)
        urls = emptyList()
        localDelays = emptyList()
        backgroundSources = emptyList()
        backgroundDelays = emptyList()
        currentIndex = 0
        continueOnError = false
        mode = PlaybackMode.None
        backgroundAwaitMediaId = ""
        handledEndedMediaId = ""
        paused = false
        pendingNext = null
        resumeBackgroundContinuation(false)
        mediaPlayer?.apply {
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
            runCatching { takeIf { isPlaying }?.stop() }
            runCatching { reset() }
        }
        backgroundClient?.stop()
        dispatch { onPlaybackStateChanged(false, false) }
    }

    // Like stop(), but frees the MediaPlayer and releases the client; a later local play creates a
    // fresh MediaPlayer.
    fun release() {
        generation += 1
        mainHandler.removeCallbacksAndMessages(null)
        urls = emptyList()
        localDelays = emptyList()
        backgroundSources = emptyList()
        backgroundDelays = emptyList()
        currentIndex = 0
        continueOnError = false
        mode = PlaybackMode.None
        backgroundAwaitMediaId = ""
        handledEndedMediaId = ""
        paused = false
        pendingNext = null
        resumeBackgroundContinuation(false)
        mediaPlayer?.apply {
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
            runCatching { release() }
        }
        mediaPlayer = null
        backgroundClient?.release()
        dispatch { onPlaybackStateChanged(false, false) }
    }

    // Starts preparing the item at currentIndex and returns true once prepareAsync is issued;
    // false for a stale generation, an index past the end, or an exception while setting up.
    private fun playCurrent(activeGeneration: Int): Boolean {
        if (activeGeneration != generation) {
            return false
        }
        val currentUrl = urls.getOrNull(currentIndex) ?: return false
        val player = mediaPlayer ?: MediaPlayer().also { createdPlayer ->
            mediaPlayer = createdPlayer
        }

        return try {
            player.reset()
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build(),
            )
            player.setOnPreparedListener { preparedPlayer ->
                if (activeGeneration != generation || paused) {
                    return@setOnPreparedListener
                }
                dispatch { onPlaybackStateChanged(true, false) }
                preparedPlayer.start()
            }
            player.setOnCompletionListener {
                handleCompletion(activeGeneration)
            }
            // Returning true marks the error handled.
            player.setOnErrorListener { _, _, _ ->
                handleError(activeGeneration)
                true
            }
            player.setDataSource(currentUrl)
            // onItemChanged reports the index before preparing finishes.
            dispatch {
                onItemChanged(currentIndex)
                onPlaybackStateChanged(true, true)
            }
            player.prepareAsync()
            true
        } catch (_: Exception) {
            false
        }
    }

    // Reads the finished item's delay before advancing, e.g. at index 0 with delays [300, 0] it
    // waits 300 ms and then plays index 1; the last item's delay is never used.
    private fun handleCompletion(activeGeneration: Int) {
        if (activeGeneration != generation) {
            return
        }

        val delayMilliseconds = localDelays.getOrNull(currentIndex) ?: 0L
        currentIndex += 1
        if (currentIndex >= urls.size) {
            completeQueue()
            return
        }

        val playNext = Runnable {
            // A pause during the delay leaves pendingNext set so resume() can run it.
            if (activeGeneration != generation || paused) {
                return@Runnable
            }
            pendingNext = null
            if (!playCurrent(activeGeneration)) {
                handleError(activeGeneration)
            }
        }
        pendingNext = playNext
        if (delayMilliseconds > 0L) {
            mainHandler.postDelayed(playNext, delayMilliseconds)
        } else {
            playNext.run()
        }
    }

    // With continueOnError it tries each later item until one starts; if none do, the queue ends
    // normally and true is still returned. Otherwise it clears the queue, resets the player and
    // reports the error message, falling back to the app string when none was supplied.
    private fun handleError(activeGeneration: Int): Boolean {
        if (activeGeneration != generation) {
            return false
        }
        if (continueOnError) {
            currentIndex += 1
            while (currentIndex < urls.size) {
                if (playCurrent(activeGeneration)) {
                    return true
                }
                currentIndex += 1
            }
            completeQueue()
            return true
        }

        urls = emptyList()
        localDelays = emptyList()
        currentIndex = 0
        continueOnError = false
        mode = PlaybackMode.None
        runCatching { mediaPlayer?.reset() }
        dispatch {
            onPlaybackStateChanged(false, false)
            onPlaybackError(
                playbackErrorMessage
                    ?: AppStrings.get(R.string.locale_3d469796206d),
            )
        }
        return false
    }

    // Normal end of a local queue: clears its state, resets the player and reports the end.
    private fun completeQueue() {
        urls = emptyList()
        localDelays = emptyList()
        currentIndex = 0
        continueOnError = false
        mode = PlaybackMode.None
        runCatching { mediaPlayer?.reset() }
        dispatch {
            onPlaybackStateChanged(false, false)
            onPlaybackEnded()
        }
    }

    // Hands the item at currentIndex to the client with autoPlay and returns true whenever a
    // source and client exist; completion then arrives through player-change snapshots.
    private fun playBackgroundCurrent(activeGeneration: Int): Boolean {
        if (activeGeneration != generation) {
            return false
        }
        val source = backgroundSources.getOrNull(currentIndex) ?: return false
        val client = backgroundClient ?: return false
        // Cleared so an item reusing the previous media id can still be seen as ended.
        handledEndedMediaId = ""
        dispatch {
            onItemChanged(currentIndex)
            onPlaybackStateChanged(true, true)
        }
        client.prepare(
            source = source,
            autoPlay = true,
        )
        return true
    }

    // Snapshots only matter in the two background modes; in other modes they are dropped.
    private fun handleBackgroundPlayerChanged(
        player: Player,
    ) {
        val snapshot = backgroundClient?.snapshot(player) ?: return
        when (mode) {
            PlaybackMode.BackgroundQueue -> handleBackgroundQueueChanged(snapshot)
            PlaybackMode.BackgroundAwait -> handleBackgroundAwaitChanged(snapshot)
            else -> Unit
        }
    }

    private fun handleBackgroundQueueChanged(snapshot: AppMediaPlaybackSnapshot) {
        // Ignores snapshots for any other item, such as a previous one still reporting.
        val currentMediaId = backgroundSources.getOrNull(currentIndex)?.mediaId ?: return
        if (snapshot.currentMediaId != currentMediaId) {
            return
        }
        dispatch {
            onPlaybackStateChanged(snapshot.isPlaying, snapshot.isPreparing)
        }
        if (
            snapshot.playbackState == Player.STATE_ENDED &&
            handledEndedMediaId != snapshot.currentMediaId
        ) {
            handledEndedMediaId = snapshot.currentMediaId
            // Passes the current generation, so this always acts on the queue now playing.
            handleBackgroundCompletion(generation)
        }
    }

    private fun handleBackgroundAwaitChanged(snapshot: AppMediaPlaybackSnapshot) {
        if (snapshot.currentMediaId != backgroundAwaitMediaId) {
            return
        }
        dispatch {
            onPlaybackStateChanged(snapshot.isPlaying, snapshot.isPreparing)
        }
        if (
            snapshot.playbackState == Player.STATE_ENDED &&
            handledEndedMediaId != snapshot.currentMediaId
        ) {
            handledEndedMediaId = snapshot.currentMediaId
            completeBackgroundAwait(generation, true)
        }
    }

    // The error is not inspected; the mode alone decides whether the queue advances or stops, or
    // the wait resolves to false.
    private fun handleBackgroundPlayerError(
        @Suppress("UNUSED_PARAMETER")
        error: PlaybackException,
    ) {
        when (mode) {
            PlaybackMode.BackgroundQueue -> handleBackgroundError(generation)
            PlaybackMode.BackgroundAwait -> completeBackgroundAwait(generation, false)
            else -> Unit
        }
    }

    // Background twin of handleCompletion, reading backgroundDelays at the finished index before
    // moving on.
    private fun handleBackgroundCompletion(activeGeneration: Int) {
        if (activeGeneration != generation) {
            return
        }
        val delayMilliseconds = backgroundDelays
            .getOrNull(currentIndex)
            ?: 0L
        currentIndex += 1
        if (currentIndex >= backgroundSources.size) {
            completeBackgroundQueue(activeGeneration)
            return
        }

        val playNext = Runnable {
            if (activeGeneration != generation || paused) {
                return@Runnable
            }
            pendingNext = null
            if (!playBackgroundCurrent(activeGeneration)) {
                handleBackgroundError(activeGeneration)
            }
        }
        pendingNext = playNext
        if (delayMilliseconds > 0L) {
            mainHandler.postDelayed(playNext, delayMilliseconds)
        } else {
            playNext.run()
        }
    }

    // Because playBackgroundCurrent succeeds whenever a source exists, with continueOnError the
    // loop starts the next item straight away, and past the end it completes the queue.
    private fun handleBackgroundError(activeGeneration: Int): Boolean {
        if (activeGeneration != generation) {
            return false
        }
        if (continueOnError) {
            currentIndex += 1
            while (currentIndex < backgroundSources.size) {
                if (playBackgroundCurrent(activeGeneration)) {
                    return true
                }
                currentIndex += 1
            }
            completeBackgroundQueue(activeGeneration)
            return true
        }

        backgroundSources = emptyList()
        backgroundDelays = emptyList()
        currentIndex = 0
        continueOnError = false
        mode = PlaybackMode.None
        backgroundClient?.stop()
        dispatch {
            onPlaybackStateChanged(false, false)
            onPlaybackError(
                playbackErrorMessage
                    ?: AppStrings.get(R.string.locale_3d469796206d),
            )
        }
        return false
    }

    // Guarded by generation so a stale completion cannot clear a newer queue.
    private fun completeBackgroundQueue(activeGeneration: Int) {
        if (activeGeneration != generation) {
            return
        }
        backgroundSources = emptyList()
        backgroundDelays = emptyList()
        currentIndex = 0
        continueOnError = false
        mode = PlaybackMode.None
        backgroundClient?.stop()
        dispatch {
            onPlaybackStateChanged(false, false)
            onPlaybackEnded()
        }
    }

    // Resets await state and stops the client before resuming the caller, so the suspended
    // coroutine sees a finished player.
    private fun completeBackgroundAwait(activeGeneration: Int, result: Boolean) {
        if (activeGeneration != generation) {
            return
        }
        mode = PlaybackMode.None
        backgroundAwaitMediaId = ""
        handledEndedMediaId = ""
        backgroundClient?.stop()
        dispatch { onPlaybackStateChanged(false, false) }
        resumeBackgroundContinuation(result)
    }

    // Clears the field before resuming, so a later stop() cannot resume the same continuation
    // twice.
    private fun resumeBackgroundContinuation(result: Boolean) {
        val continuation = backgroundContinuation
        backgroundContinuation = null
        if (continuation?.isActive == true) {
            continuation.resume(result)
        }
    }

    // A blank or missing mediaId becomes one built from generation, index and the URL's hash, e.g.
    // remote-speech-7-2-followed by the hash, so ids differ across queues and positions and old
    // snapshots never match.
    private fun RemoteSpeechQueueItem.toPlaybackSource(
        generation: Int,
        index: Int,
        fallbackProductPath: String,
    ): AppMediaPlaybackSource = AppMediaPlaybackSource(
        mediaId = mediaId?.takeIf { it.isNotBlank() }
            ?: "remote-speech-$generation-$index-${url.hashCode()}",
        url = url,
        title = title,
        subtitle = subtitle,
        mediaCardSubtitle = mediaCardSubtitle,
        artworkUrl = artworkUrl,
        durationHintMilliseconds = durationHintMilliseconds,
        audioContentType = C.AUDIO_CONTENT_TYPE_SPEECH,
        productPath = productPath.ifBlank { fallbackProductPath },
        titleResourceId = titleResourceId,
        subtitleResourceId = subtitleResourceId,
        mediaCardSubtitleResourceId = mediaCardSubtitleResourceId,
        titleResourceArgs = titleResourceArgs,
        subtitleResourceArgs = subtitleResourceArgs,
        mediaCardSubtitleResourceArgs = mediaCardSubtitleResourceArgs,
    )

    // Waiting to play, but not yet playing and not finished.
    private val AppMediaPlaybackSnapshot.isPreparing: Boolean
        get() = playWhenReady && !isPlaying && playbackState != Player.STATE_ENDED

    // Runs the action inline on the main thread and posts it to the main Handler otherwise.
    private fun dispatch(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post(action)
        }
    }

    // Local modes use mediaPlayer and background modes use backgroundClient; Queue modes walk a
    // list while Await modes resolve the suspended continuation.
    private enum class PlaybackMode {
        None,
        LocalQueue,
        LocalAwait,
        BackgroundQueue,
        BackgroundAwait,
    }
}
