/*
 * Drives playback through a Media3 MediaController that connects asynchronously to
 * AppMediaSessionService. Commands are routed through withController: they run at once when a
 * controller exists, and otherwise they are queued in pendingCommands and a connection is started.
 * Once the future resolves on the main executor, the queued commands are replayed in order. After
 * a change, most commands report the player through onPlayerChanged, and the controller listener
 * also reports it on every batch of events. Texture output is split between attachedTextureView,
 * the view the caller wants, and boundTextureView, the view actually set on the controller. A view
 * attached before connecting is therefore bound once the controller arrives. release drops both
 * the controller and the future, so a later command opens a fresh connection.
 */
package top.solriza.yyp.core.media

import android.content.ComponentName
import android.content.Context
import android.view.TextureView
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture

class AppMediaPlaybackClient(
    context: Context,
    private val onPlayerChanged: (Player) -> Unit,
    private val onPlayerError: (PlaybackException) -> Unit,
    private val onRenderedFirstFrameCallback: () -> Unit = {},
    private val onMediaItemTransitionCallback: (mediaId: String, reason: Int) -> Unit = { _, _ -> }
) {
    // The session token, the controller builder and the main executor are all built from this
    // context.
    private val appContext = context.applicationContext
    // Non-null only after the connect callback installs a successfully built controller, and
    // cleared again by release.
    private var controller: MediaController? = null
    // Stays set after a successful connection and is cleared only on failure, staleness or
    // release, so connect can test it to avoid a second build.
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var attachedTextureView: TextureView? = null
    private var boundTextureView: TextureView? = null
    // Commands waiting for the connection, kept in call order; stop and release discard them.
    private val pendingCommands = mutableListOf<(MediaController) -> Unit>()
    // Registered on the controller in connect and removed in release.
    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            onPlayerChanged(player)
        }

        override fun onPlayerError(error: PlaybackException) {
            // The client's callback, not this override, which shares its name.
            this@AppMediaPlaybackClient.onPlayerError(error)
        }

        override fun onRenderedFirstFrame() {
            onRenderedFirstFrameCallback.invoke()
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // A null item is reported as an empty id.
            onMediaItemTransitionCallback(mediaItem?.mediaId.orEmpty(), reason)
        }
    }

    val isPlaying: Boolean
        get() = controller?.isPlaying == true

    val playWhenReady: Boolean
        get() = controller?.playWhenReady == true

    val playbackState: Int
        get() = controller?.playbackState ?: Player.STATE_IDLE

    // Negative positions are reported as 0.
    val currentPosition: Long
        get() = controller?.currentPosition?.coerceAtLeast(0L) ?: 0L

    val duration: Long
        get() {
            val value = controller?.duration ?: return 0L
            // An unknown duration (C.TIME_UNSET) or a non-positive one reports 0.
            return if (value > 0L && value != C.TIME_UNSET) value else 0L
        }

    // False whenever no controller is connected.
    fun hasMedia(mediaId: String): Boolean {
        return controller?.currentMediaItem?.mediaId == mediaId
    }

    fun prepare(
        source: AppMediaPlaybackSource,
        startMilliseconds: Long = 0L,
        autoPlay: Boolean = false
    ) {
        withController { mediaController ->
            val mediaSource = source.withCurrentProductPath()
            mediaController.setAudioAttributes(mediaSource.audioAttributes(), true)
            AppMediaNavigation.rememberMediaProductPath(
                mediaId = mediaSource.mediaId,
                productPath = mediaSource.productPath
            )
            val currentMediaId = mediaController.currentMediaItem?.mediaId
            // A different id replaces the item. The same id only seeks if a start is given or
            // playback has ended, so prepare(source) with start 0 mid-track keeps the current
            // position, while prepare(source, 5000) jumps to 5 s.
            if (currentMediaId != mediaSource.mediaId) {
                mediaController.clearVideoSurfaceIfAudioOnly(mediaSource)
                mediaController.setMediaItem(mediaSource.mediaItem(), startMilliseconds.coerceAtLeast(0L))
                mediaController.prepare()
            } else if (startMilliseconds > 0L || mediaController.playbackState == Player.STATE_ENDED) {
                mediaController.seekTo(startMilliseconds.coerceAtLeast(0L))
            }
            if (autoPlay) mediaController.play()
            onPlayerChanged(mediaController)
        }
    }

    fun prepareQueue(
        sources: List<AppMediaPlaybackSource>,
        startIndex: Int,
        startMilliseconds: Long = 0L,
        autoPlay: Boolean = false
    ) {
        // startIndex is applied to this filtered list: for [blank, A, B] and startIndex 1,
        // playback starts at B.
        val mediaSources = sources.filter { it.url.isNotBlank() }
        if (mediaSources.isEmpty()) {
            stop()
            return
        }
        withController { mediaController ->
            val resolvedSources = mediaSources.map { it.withCurrentProductPath() }
            resolvedSources.forEach { source ->
                AppMediaNavigation.rememberMediaProductPath(
                    mediaId = source.mediaId,
                    productPath = source.productPath
                )
            }
            // Clamps out-of-range indices; with 3 items, -1 becomes 0 and 5 becomes 2.
            val safeStartIndex = startIndex.coerceIn(resolvedSources.indices)
            // Video is unbound for every queue load, whatever its content type.
            clearVideoOutput()
            // Audio attributes come from the starting item only.
            mediaController.setAudioAttributes(resolvedSources[safeStartIndex].audioAttributes(), true)
            mediaController.setMediaItems(
                resolvedSources.map { it.mediaItem() },
                safeStartIndex,
                startMilliseconds.coerceAtLeast(0L)
            )
            mediaController.prepare()
            if (autoPlay) mediaController.play()
            onPlayerChanged(mediaController)
        }
    }

    fun updateQueueMetadata(sources: List<AppMediaPlaybackSource>) {
        // If mediaIds repeat, the last source with that id wins.
        val metadataByMediaId = sources.associateBy { it.mediaId }
        withController { mediaController ->
            for (index in 0 until mediaController.mediaItemCount) {
                val currentItem = mediaController.getMediaItemAt(index)
                // Queue items with no matching source are left as they are; matched items keep
                // their URI and only take the new metadata.
                val nextSource = metadataByMediaId[currentItem.mediaId] ?: continue
                val updatedItem = currentItem
                    .buildUpon()
                    .setMediaMetadata(nextSource.mediaItem().mediaMetadata)
                    .build()
                mediaController.replaceMediaItem(index, updatedItem)
            }
        }
    }

    fun updateQueueMode(shuffleEnabled: Boolean, repeatMode: Int) {
        withController { mediaController ->
            mediaController.shuffleModeEnabled = shuffleEnabled
            mediaController.repeatMode = repeatMode
            onPlayerChanged(mediaController)
        }
    }

    fun reorderQueue(mediaIds: List<String>) {
        // distinct keeps the first occurrence of each id.
        val desiredIds = mediaIds.filter { it.isNotBlank() }.distinct()
        if (desiredIds.isEmpty()) return
        withController { mediaController ->
            var targetIndex = 0
            desiredIds.forEach { mediaId ->
                if (targetIndex >= mediaController.mediaItemCount) return@forEach
                val currentIndex = (targetIndex until mediaController.mediaItemCount).firstOrNull { index ->
                    mediaController.getMediaItemAt(index).mediaId == mediaId
                } ?: return@forEach
                if (currentIndex != targetIndex) {
                    mediaController.moveMediaItem(currentIndex, targetIndex)
                }
                targetIndex++
            }
            onPlayerChanged(mediaController)
        }
    }

    fun seekToNext() {
        withController { mediaController ->
            mediaController.seekToNextMediaItem()
            mediaController.play()
            onPlayerChanged(mediaController)
        }
    }

    fun seekToPrevious() {
        withController { mediaController ->
            if (mediaController.currentPosition > PreviousRestartThresholdMilliseconds) {
                mediaController.seekTo(0L)
            } else {
                mediaController.seekToPreviousMediaItem()
            }
            mediaController.play()
            onPlayerChanged(mediaController)
        }
    }

    fun seekToMediaItem(index: Int) {
        withController { mediaController ->
            if (index < 0 || index >= mediaController.mediaItemCount) return@withController
            mediaController.seekToDefaultPosition(index)
            mediaController.play()
            onPlayerChanged(mediaController)
        }
    }

    fun play() {
        withController { mediaController ->
            mediaController.play()
            onPlayerChanged(mediaController)
        }
    }

    // Unlike the other commands, this never starts a connection on its own.
    fun pause() {
        val mediaController = controller
        if (mediaController != null) {
            mediaController.pause()
            onPlayerChanged(mediaController)
        } else if (pendingCommands.isNotEmpty()) {
            // Without a controller, a pause only matters if other commands are waiting for the connection.
            pendingCommands += { mediaController ->
                mediaController.pause()
                onPlayerChanged(mediaController)
            }
        }
    }

    // Does not connect. attachedTextureView is kept, so a later bind can restore the output.
    fun stop() {
        controller?.also { mediaController ->
            mediaController.pause()
            mediaController.stop()
            mediaController.clearMediaItems()
            boundTextureView?.let(mediaController::clearVideoTextureView)
            boundTextureView = null
            onPlayerChanged(mediaController)
        }
        pendingCommands.clear()
    }

    fun seekTo(milliseconds: Long) {
        withController { mediaController ->
            mediaController.seekTo(milliseconds.coerceAtLeast(0L))
            onPlayerChanged(mediaController)
        }
    }

    fun updatePlaybackRate(rate: Float) {
        withController { mediaController ->
            mediaController.playbackParameters = PlaybackParameters(rate.coerceIn(MinPlaybackRate, MaxPlaybackRate))
            onPlayerChanged(mediaController)
        }
    }

    // The requested view is recorded even without a controller. Rebinding is skipped when this
    // view is already bound.
    fun attachTextureView(view: TextureView) {
        attachedTextureView = view
        controller?.let { mediaController ->
            if (boundTextureView !== view) {
                boundTextureView?.let(mediaController::clearVideoTextureView)
                mediaController.setVideoTextureView(view)
                boundTextureView = view
            }
        }
    }

    fun detachTextureView(view: TextureView) {
        // A detach for a view that is no longer the attached one, such as an old view torn down
        // after a new one was attached, is ignored.
        if (attachedTextureView !== view) return
        controller?.clearVideoTextureView(view)
        if (boundTextureView === view) boundTextureView = null
        attachedTextureView = null
    }

    // Called by connect once the controller exists, and usable to restore output after
    // clearVideoOutput.
    fun bindAttachedTextureView() {
        val view = attachedTextureView ?: return
        attachTextureView(view)
    }

    // Only the bound view is cleared; the attached view is remembered for rebinding.
    fun clearVideoOutput() {
        controller?.let { session ->
            boundTextureView?.let(session::clearVideoTextureView)
        }
        boundTextureView = null
    }

    // Reads the given player, such as the one passed to onPlayerChanged, or else the controller.
    // With neither, it reports idle, zero times, an empty id and INDEX_UNSET.
    fun snapshot(player: Player? = null): AppMediaPlaybackSnapshot {
        val snapshotPlayer = player ?: controller
        return AppMediaPlaybackSnapshot(
            isPlaying = snapshotPlayer?.isPlaying == true,
            playWhenReady = snapshotPlayer?.playWhenReady == true,
            playbackState = snapshotPlayer?.playbackState ?: Player.STATE_IDLE,
            positionMilliseconds = (snapshotPlayer?.currentPosition ?: 0L).coerceAtLeast(0L),
            durationMilliseconds = (snapshotPlayer?.duration ?: 0L).takeIf {
                it > 0L && it != C.TIME_UNSET
            } ?: 0L,
            currentMediaId = snapshotPlayer?.currentMediaItem?.mediaId.orEmpty(),
            currentMediaItemIndex = snapshotPlayer?.currentMediaItemIndex ?: C.INDEX_UNSET
        )
    }

    // The listener is removed before the reference is dropped. releaseFuture then releases the
    // controller or cancels a pending connection.
    fun release() {
        pendingCommands.clear()
        controller?.removeListener(listener)
        controller = null
        attachedTextureView = null
        boundTextureView = null
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
    }

    // Queues the command before connecting, so the callback finds it in pendingCommands.
    private fun withController(command: (MediaController) -> Unit) {
        val current = controller
        if (current != null) {
            command(current)
            return
        }
        pendingCommands += command
        connect()
    }

    private fun connect() {
        if (controller != null || controllerFuture != null) return
        val token = SessionToken(
            appContext,
            ComponentName(appContext, AppMediaSessionService::class.java)
        )
        val future = MediaController.Builder(appContext, token).buildAsync()
        controllerFuture = future
        future.addListener(
            {
                // A failed or cancelled connection yields null instead of throwing.
                val built = runCatching { future.get() }.getOrNull()
                // A stale or failed connection is discarded; only the current future installs its controller.
                if (controllerFuture !== future || built == null) {
                    // The future is cleared only if it is still the current one, so a failure
                    // allows a retry without disturbing a newer connection.
                    if (controllerFuture === future) controllerFuture = null
                    built?.release()
                    return@addListener
                }
                controller = built
                built.addListener(listener)
                // The attached view is bound before the queued commands run, so a queued
                // audio-only prepare or queue load can still clear it.
                bindAttachedTextureView()
                // The list is copied and cleared first, so it is empty while the commands run
                // against the now-set controller.
                val commands = pendingCommands.toList()
                pendingCommands.clear()
                commands.forEach { command -> command(built) }
                onPlayerChanged(built)
            },
            ContextCompat.getMainExecutor(appContext)
        )
    }

    private fun MediaController.clearVideoSurfaceIfAudioOnly(source: AppMediaPlaybackSource) {
        // Every content type other than movie drops the bound video surface.
        if (source.audioContentType != C.AUDIO_CONTENT_TYPE_MOVIE) {
            clearVideoOutput()
        }
    }

    private fun AppMediaPlaybackSource.withCurrentProductPath(): AppMediaPlaybackSource {
        // An explicit path is kept. Otherwise the current navigation path is used if it is
        // non-blank.
        if (productPath.isNotBlank()) return this
        val current = AppMediaNavigation.snapshotCurrentProductPath()
        return if (current.isNotBlank()) copy(productPath = current) else this
    }

    private companion object {
        /**
         * Position past which seekToPrevious restarts the current item.
         */
        const val PreviousRestartThresholdMilliseconds = 3_000L
        const val MinPlaybackRate = 0.5f
        const val MaxPlaybackRate = 2.0f
    }
}
