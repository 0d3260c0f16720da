/*
 * Holds the playback state of one listening playlist as Compose-observable properties and drives
 * an AppMediaPlaybackClient from it. start resolves each playable item through
 * ListeningTrackResolver, rotates the queue so the chosen item comes first, hands the media
 * sources to the client, and starts a main-thread ticker. Player callbacks and the ticker both
 * feed applySnapshot, which keeps play state, position, duration and the current item in step with
 * the player. A contentRevision counter, bumped by start, refreshContentScript and stop, lets
 * suspended resolution work drop its result once something newer has happened; release sets a flag
 * that the ticker and loops also check.
 */
package top.solriza.yyp.features.listening

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackClient
import top.solriza.yyp.core.media.AppMediaPlaybackSource

class ListeningPlaybackController(
    context: Context,
    private val resolver: ListeningTrackResolver = ListeningTrackResolver()
) {
    private val appContext = context.applicationContext
    private val preferences = appContext.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Items whose playback failed since the last start, so handlePlaybackFailure can skip them;
     * start and stop clear it, and playItem and removeItem drop single entries.
     */
    private val failedPlaybackItemIds = linkedSetOf<String>()
    /**
     * Each suspended operation captures the value it set and compares it after resolving, so a
     * later start, refresh or stop silently makes the earlier result stale.
     */
    private var contentRevision = 0L
    /**
     * Set once by release and never reset.
     */
    private var released = false

    private val mediaClient = AppMediaPlaybackClient(
        context = appContext,
        onPlayerChanged = ::handlePlayerChanged,
        onPlayerError = { handlePlaybackFailure() },
        onMediaItemTransitionCallback = { mediaId, _ ->
            if (mediaId.isNotBlank() && queue.any { it.uuid == mediaId }) currentItemId = mediaId
        }
    )
    /**
     * Polls the client and reschedules itself only while hasActiveQueue holds, so after stop
     * empties the queue the loop ends on its next run.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            if (released) return
            val snapshot = mediaClient.snapshot()
            applySnapshot(
                isPlaying = snapshot.isPlaying,
                positionMilliseconds = snapshot.positionMilliseconds,
                durationMilliseconds = snapshot.durationMilliseconds,
                mediaId = snapshot.currentMediaId,
            )
            if (hasActiveQueue) {
                handler.postDelayed(this, ProgressIntervalMilliseconds)
            }
        }
    }

    var playlistUuid by mutableStateOf("")
        private set
    var playlistTitle by mutableStateOf("")
        private set
    var queue by mutableStateOf<List<ListeningPlaylistItem>>(emptyList())
        private set
    var resolvedTracks by mutableStateOf<Map<String, ListeningResolvedTrack>>(emptyMap())
        private set
    var currentItemId by mutableStateOf("")
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var isPreparing by mutableStateOf(false)
        private set
    var positionMilliseconds by mutableStateOf(0L)
        private set
    var durationMilliseconds by mutableStateOf(0L)
        private set
    var errorMessage by mutableStateOf("")
        private set
    /**
     * Read once from the same preferences file and key that cyclePlaybackMode writes.
     */
    var playbackMode by mutableStateOf(loadPlaybackMode(context))
        private set

    val currentItem: ListeningPlaylistItem?
        get() = queue.firstOrNull { it.uuid == currentItemId }
    val currentTrack: ListeningResolvedTrack?
        get() = resolvedTracks[currentItemId]
    /**
     * Gate used by the ticker, togglePlayPause, next and previous.
     */
    val hasActiveQueue: Boolean
        get() = queue.isNotEmpty() && currentItemId.isNotBlank()

    suspend fun start(
        playlistUuid: String,
        playlistTitle: String,
        items: List<ListeningPlaylistItem>,
        startItemId: String,
        session: AuthSession
    ) {
        // Items that are unavailable or have a blank targetUuid are never resolved or queued.
        val availableItems = items.filter { it.isAvailable && it.targetUuid.isNotBlank() }
        if (availableItems.isEmpty()) {
            errorMessage = AppStrings.get(R.string.media_11f1a4a10a1b)
            return
        }
        // The captured revision is compared after every suspension point below.
        val revision = contentRevision + 1L
        contentRevision = revision
        isPreparing = true
        errorMessage = ""
        failedPlaybackItemIds.clear()

        // Rotate the queue so that the requested item plays first.
        val startIndex = availableItems.indexOfFirst { it.uuid == startItemId }.coerceAtLeast(0)
        // For items A, B, C, D with C requested, startIndex is 2 and the queue becomes C, D, A, B;
        // an unknown id gives -1, coerced to 0, keeping the original order.
        val orderedItems = availableItems.drop(startIndex) + availableItems.take(startIndex)
        val resolved = linkedMapOf<String, ListeningResolvedTrack>()
        // Only the first failure message is kept and shown, and only when no item resolved; failed
        // items otherwise just drop out of the queue.
        var firstResolveError = ""
        try {
            for (item in orderedItems) {
                // A newer start/stop superseded this request.
                if (released || revision != contentRevision) return
                try {
                    resolved[item.uuid] = resolver.resolve(item, session)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    if (firstResolveError.isBlank()) {
                        firstResolveError = error.message.orEmpty()
                    }
                }
            }
        } finally {
            // Only the call that is still current clears the flag, so an older call cannot reset a
            // newer start's preparing state.
            if (revision == contentRevision) {
                isPreparing = false
            }
        }
        if (released || revision != contentRevision) return
        if (resolved.isEmpty()) {
            errorMessage = firstResolveError.ifBlank { AppStrings.get(R.string.media_11f1a4a10a1b) }
            return
        }

        // Keeps the rotated order but drops unresolved items, so the first entry is the requested
        // item if it resolved, otherwise the next one that did.
        val orderedQueue = orderedItems.filter { it.uuid in resolved }
        this.playlistUuid = playlistUuid
        this.playlistTitle = playlistTitle
        queue = orderedQueue
        resolvedTracks = resolved
        currentItemId = orderedQueue.first().uuid
        // Index 0 is the requested item because the queue was rotated above.
        mediaClient.prepareQueue(orderedQueue.map { mediaSource(resolved.getValue(it.uuid)) }, 0, autoPlay = true)
        applyPlaybackMode()
        handler.removeCallbacks(progressTicker)
        handler.post(progressTicker)
    }

    suspend fun refreshContentScript(session: AuthSession) {
        // Bumping the revision makes any in-flight start abandon its result.
        val revision = contentRevision + 1L
        contentRevision = revision
        isPreparing = false
        val targetPlaylistUuid = playlistUuid
        val targetQueue = queue
        if (targetQueue.isEmpty()) return
        // Starts from the current tracks, so an item that fails with an ordinary exception keeps
        // its previous track.
        val resolved = resolvedTracks.toMutableMap()
        var refreshError = ""
        var currentRefreshFailed = false
        for (item in targetQueue) {
            try {
                resolved[item.uuid] = resolver.resolve(item, session)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Each failure overwrites the message, so the last failing item decides the text
                // shown.
                refreshError = AppStrings.get(R.string.media_4940ab0ea94a)
                // Only this exception type removes the item's track; if it hits the current item,
                // playback stops below.
                if (error is ListeningTrackResolutionException) {
                    if (item.uuid == currentItemId) currentRefreshFailed = true
                    resolved.remove(item.uuid)
                    refreshError = error.message.orEmpty()
                }
            }
        }
        // Discard the result if the queue changed while resolving.
        if (released || revision != contentRevision || playlistUuid != targetPlaylistUuid || queue != targetQueue) return
        // errorMessage is set after stop because stop clears it.
        if (currentRefreshFailed) {
            stop()
            errorMessage = refreshError
            return
        }
        errorMessage = refreshError
        resolvedTracks = resolved
        mediaClient.updateQueueMetadata(resolved.values.map(::mediaSource))
    }

    fun togglePlayPause() {
        if (!hasActiveQueue || isPreparing) return
        if (isPlaying) mediaClient.pause() else mediaClient.play()
    }

    fun seekTo(milliseconds: Long) {
        // With an unknown duration of 0 only the lower bound applies; with 180000 ms, a seek to
        // 200000 becomes 180000 and -5 becomes 0.
        val trackDuration = durationMilliseconds.takeIf { it > 0L }
        mediaClient.seekTo(milliseconds.coerceIn(0L, trackDuration ?: Long.MAX_VALUE))
    }

    fun next() {
        if (!hasActiveQueue) return
        mediaClient.seekToNext()
    }

    fun previous() {
        if (!hasActiveQueue) return
        mediaClient.seekToPrevious()
    }

    fun playItem(itemId: String) {
        val index = queue.indexOfFirst { it.uuid == itemId }
        // Ignored while a start is still resolving; clearing the failed mark lets a user retry an
        // item that was skipped.
        if (index < 0 || isPreparing) return
        failedPlaybackItemIds.remove(itemId)
        errorMessage = ""
        mediaClient.seekToMediaItem(index)
    }

    fun cyclePlaybackMode() {
        playbackMode = playbackMode.next
        // Persisted with apply, which writes asynchronously, then pushed to the player at once.
        preferences.edit().putString(PlaybackModeKey, playbackMode.wireValue).apply()
        applyPlaybackMode()
    }

    fun removeItem(itemId: String) {
        // Removing the item that is playing ends the whole session rather than skipping ahead.
        if (currentItemId == itemId) {
            stop()
            return
        }
        queue = queue.filterNot { it.uuid == itemId }
        resolvedTracks -= itemId
        failedPlaybackItemIds.remove(itemId)
    }

    fun reorderItems(itemIds: List<String>) {
        if (queue.size < 2) return
        val itemsById = queue.associateBy { it.uuid }
        // Ids not in the queue are dropped; for queue A, B, C and order C, X, A this gives C, A,
        // and B is appended below.
        val ordered = itemIds.mapNotNull(itemsById::get).toMutableList()
        // Items missing from the requested order keep their place at the end.
        queue.forEach { item -> if (ordered.none { it.uuid == item.uuid }) ordered += item }
        // An unchanged order returns early without calling the client.
        if (ordered.map { it.uuid } == queue.map { it.uuid }) return
        queue = ordered
        mediaClient.reorderQueue(ordered.map { it.uuid })
    }

    fun stopIfPlaylist(uuid: String) {
        if (playlistUuid == uuid) stop()
    }

    fun stop() {
        // Invalidates any running start or refresh before the state is cleared.
        contentRevision++
        mediaClient.stop()
        handler.removeCallbacks(progressTicker)
        playlistUuid = ""
        playlistTitle = ""
        queue = emptyList()
        resolvedTracks = emptyMap()
        currentItemId = ""
        isPlaying = false
        isPreparing = false
        positionMilliseconds = 0L
        durationMilliseconds = 0L
        errorMessage = ""
        failedPlaybackItemIds.clear()
    }

    fun clearError() {
        errorMessage = ""
    }

    fun release() {
        // Set before stop so the ticker and resolution loops see it.
        released = true
        stop()
        mediaClient.release()
    }

    internal fun handlePlayerChanged(player: Player) {
        applySnapshot(
            isPlaying = player.isPlaying,
            positionMilliseconds = player.currentPosition.coerceAtLeast(0L),
            durationMilliseconds = player.duration.takeIf { it > 0L } ?: currentTrack?.durationHintMilliseconds ?: 0L,
            mediaId = player.currentMediaItem?.mediaId.orEmpty()
        )
    }

    private fun applySnapshot(
        isPlaying: Boolean,
        positionMilliseconds: Long,
        durationMilliseconds: Long,
        mediaId: String
    ) {
        // The player reports an item that is no longer in the queue; stop once it is confirmed.
        if (mediaId.isNotBlank() && queue.isNotEmpty() && queue.none { it.uuid == mediaId }) {
            handler.post {
                if (queue.isNotEmpty() && queue.none { it.uuid == mediaId }) stop()
            }
            return
        }
        this.isPlaying = isPlaying
        this.positionMilliseconds = positionMilliseconds.coerceAtLeast(0L)
        this.durationMilliseconds = durationMilliseconds.coerceAtLeast(0L)
        if (mediaId.isNotBlank()) currentItemId = mediaId
    }

    private fun handlePlaybackFailure() {
        // Null when the current id is not in the queue, and the search below then starts from
        // index 0.
        val failedItemId = currentItemId.takeIf { id -> queue.any { it.uuid == id } }
        if (failedItemId != null) failedPlaybackItemIds += failedItemId
        // Skip ahead to the next item that has not failed yet, wrapping around the queue.
        val currentIndex = queue.indexOfFirst { it.uuid == failedItemId }.coerceAtLeast(0)
        // For a queue of 4 with current index 2, offsets 1 to 4 give indices 3, 0, 1, 2; the last
        // offset returns to the current item, which is chosen only if it was not marked failed.
        val nextIndex = (1..queue.size)
            .map { offset -> (currentIndex + offset) % queue.size }
            .firstOrNull { index -> queue[index].uuid !in failedPlaybackItemIds }
        // Every item has failed, so playback pauses and an error is shown instead of seeking.
        if (nextIndex == null) {
            mediaClient.pause()
            isPlaying = false
            isPreparing = false
            errorMessage = AppStrings.get(R.string.media_3ccce13b9194)
            return
        }
        errorMessage = AppStrings.get(R.string.media_774f16c9e507)
        mediaClient.seekToMediaItem(nextIndex)
    }

    private fun applyPlaybackMode() {
        mediaClient.updateQueueMode(
            shuffleEnabled = playbackMode == ListeningPlaybackMode.Shuffle,
            repeatMode = when (playbackMode) {
                ListeningPlaybackMode.RepeatOne -> Player.REPEAT_MODE_ONE
                ListeningPlaybackMode.RepeatAll,
                ListeningPlaybackMode.Shuffle -> Player.REPEAT_MODE_ALL
            }
        )
    }

    private fun mediaSource(track: ListeningResolvedTrack): AppMediaPlaybackSource {
        return AppMediaPlaybackSource(
            mediaId = track.itemId,
            url = track.audioUrl.normalizedAudioUrl(),
            title = track.title,
            titleResourceId = if (track.title.isBlank()) R.string.media_cce667e3d90c else 0,
            subtitleResourceId = track.subtitleResourceId,
            mediaCardSubtitleResourceId = track.subtitleResourceId,
            subtitle = track.subtitle,
            mediaCardSubtitle = track.subtitle,
            artworkUrl = track.artworkUrl,
            durationHintMilliseconds = track.durationHintMilliseconds,
            productPath = "/listening/player?uuid=$playlistUuid"
        )
    }

    // Relative audio paths are resolved against the API base URL, with one slash between the two.
    private fun String.normalizedAudioUrl(): String {
        val url = trim()
        // A blank string or one that already has a scheme is returned unchanged, apart from
        // trimming.
        if (url.isBlank() || url.contains("://")) return url
        return "${AppConfig.apiBaseUrl.trimEnd('/')}/${url.trimStart('/')}"
    }

    companion object {
        private const val PreferencesName = "yyp_settings"
        private const val PlaybackModeKey = "listening_playback_mode"
        /**
         * Delay between ticker polls of the client snapshot.
         */
        private const val ProgressIntervalMilliseconds = 400L

        /**
         * Called from a field initializer, so it takes the context as a parameter rather than
         * using appContext.
         */
        private fun loadPlaybackMode(context: Context): ListeningPlaybackMode {
            return ListeningPlaybackMode.fromWireValue(
                context.applicationContext
                    .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
                    .getString(PlaybackModeKey, null)
                    .orEmpty()
            )
        }
    }
}
