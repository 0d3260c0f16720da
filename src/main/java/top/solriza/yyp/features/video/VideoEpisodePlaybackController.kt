/*
 * Drives playback of one episode URL through an AppMediaPlaybackClient and exposes Compose state
 * (preparing, ready, playing, position, duration, error, audio-only) for the UI. The public entry
 * points prepare, toggle and playFrom normalize the URL, then either act on media the client
 * already holds or record a request in setSource, which installCurrentSource hands to the client.
 * Client callbacks come back through handleBackgroundPlayerChanged, handleRenderedFirstFrame and
 * handlePlaybackError, which update state, restart loops or switch a failed video to its fallback
 * URL as audio-only. A main-thread Handler refreshes progress every 350 ms while a URL is set. A
 * video source is installed only once a TextureView is attached, and the pending autoplay and seek
 * fields carry a request across that gap.
 */
package top.solriza.yyp.features.video

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.TextureView

import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackClient
import top.solriza.yyp.core.media.AppMediaPlaybackSnapshot
import top.solriza.yyp.core.media.AppMediaPlaybackSource

internal class VideoEpisodePlaybackController(context: Context) {
    /**
     * Holds the application context so the client does not keep a shorter-lived context alive.
     */
    private val appContext = context.applicationContext
    /**
     * Ticks run on the main looper, the same thread that writes the Compose state below.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The client reports player changes, errors and the first rendered frame back into the
     * handlers further down this class.
     */
    private val backgroundClient = AppMediaPlaybackClient(
        context = appContext,
        onPlayerChanged = ::handleBackgroundPlayerChanged,
        onPlayerError = { handlePlaybackError() },
        onRenderedFirstFrameCallback = ::handleRenderedFirstFrame
    )
    private var textureView: TextureView? = null
    /**
     * An empty value means no source; blank checks on it gate installing, ticking and media
     * matching.
     */
    private var currentUrl = ""
    /**
     * Used at most once: handlePlaybackError clears it on switching, so a second failure ends in
     * an error.
     */
    private var fallbackUrl = ""
    private var currentAudioOnly = false
    private var durationHintMilliseconds = 0
    /**
     * Autoplay and seek requests wait here until installCurrentSource reads and clears them.
     */
    private var pendingAutoPlay = false
    private var pendingSeekMilliseconds: Long? = null
    /**
     * A non-null value turns looping on and is the position each restart seeks to.
     */
    private var loopPlaybackStartMilliseconds: Long? = null
    /**
     * Prevents a second restart for the same end of playback; it is cleared when the player
     * reaches READY again.
     */
    private var loopRestartPending = false
    /**
     * Set on STATE_READY; it lets prepare() skip reinstalling media that is already loaded.
     */
    private var prepared = false
    private var playbackEnded = false
    private var mediaTitle = ""
    @StringRes
    private var mediaTitleResourceId = R.string.media_2b2cf47a4513
    private var mediaSubtitle = ""
    @StringRes
    private var mediaSubtitleResourceId = 0
    private var mediaArtworkUrl = ""

    /**
     * These Compose states have private setters, so only this controller changes them.
     */
    var isPreparing by mutableStateOf(false)
        private set
    var isReady by mutableStateOf(false)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var positionMilliseconds by mutableStateOf(0L)
        private set
    var durationMilliseconds by mutableStateOf(0L)
        private set
    /**
     * Stored as a resource id and resolved on every read; null reads as an empty string.
     */
    private var errorMessageResId by mutableStateOf<Int?>(null)
    val errorMessage: String
        get() = errorMessageResId?.let { AppStrings.get(it) } ?: ""
    var usingAudioOnly by mutableStateOf(false)
        private set

    /**
     * Reposts itself every interval while a URL is set, so clearing currentUrl ends the chain
     * after one more run.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            updateProgress()
            if (currentUrl.isNotBlank()) {
                mainHandler.postDelayed(this, ProgressIntervalMilliseconds)
            }
        }
    }

    /**
     * Re-attaching the same view only reapplies opacity and rebinds video output. A new view first
     * detaches the old one. If a video URL is set but the client does not hold it, for example
     * because prepare ran before any view existed and installCurrentSource returned early, the
     * source is installed now.
     */
    fun attach(view: TextureView) {
        val previousView = textureView
        if (previousView === view) {
            configureTextureView(view)
            if (!currentAudioOnly) {
                backgroundClient.attachTextureView(view)
            }
            return
        }
        if (previousView != null) {
            detach(previousView)
        }
        textureView = view
        configureTextureView(view)
        if (!currentAudioOnly) {
            backgroundClient.attachTextureView(view)
        }
        if (
            currentUrl.isNotBlank() &&
            !currentAudioOnly &&
            !backgroundClient.hasMedia(mediaId(currentUrl))
        ) {
            installCurrentSource()
        }
    }

    /**
     * Calls with a view other than the current one are ignored. For video, the state drops back to
     * not ready, and to preparing unless playback has ended, until handleRenderedFirstFrame
     * reports a frame from a new surface.
     */
    fun detach(view: TextureView) {
        if (textureView !== view) {
            return
        }
        if (!currentAudioOnly) {
            backgroundClient.detachTextureView(view)
        }
        if (!currentAudioOnly && currentUrl.isNotBlank()) {
            isReady = false
            isPreparing = backgroundClient.playbackState != Player.STATE_ENDED
        }
        textureView = null
    }

    /**
     * Loads without autoplay. A blank URL wipes all playback state and sets an error. The same URL
     * that is already held and prepared returns at once.
     */
    fun prepare(mediaUrl: String, fallbackMediaUrl: String, audioOnly: Boolean, durationHintMilliseconds: Int) {
        val normalizedMediaUrl = mediaUrl.normalizeMediaUrl()
        if (normalizedMediaUrl.isBlank()) {
            resetPlaybackState()
            errorMessageResId = R.string.media_a4048458ae85
            return
        }
        if (currentUrl == normalizedMediaUrl && backgroundClient.hasMedia(mediaId(normalizedMediaUrl)) && prepared) {
            return
        }
        errorMessageResId = null
        setSource(
            mediaUrl = normalizedMediaUrl,
            fallbackMediaUrl = fallbackMediaUrl.normalizeMediaUrl(),
            audioOnly = audioOnly,
            durationHintMilliseconds = durationHintMilliseconds,
            autoPlay = false,
            startMilliseconds = 0L
        )
    }

    /**
     * For media already held, this pauses if playing and otherwise resumes, rewinding to 0 first
     * if playback had ended. Any other URL is installed with autoplay from the start.
     */
    fun toggle(mediaUrl: String, fallbackMediaUrl: String, audioOnly: Boolean, durationHintMilliseconds: Int) {
        val normalizedMediaUrl = mediaUrl.normalizeMediaUrl()
        if (normalizedMediaUrl.isBlank()) {
            errorMessageResId = R.string.media_a4048458ae85
            return
        }
        errorMessageResId = null
        if (currentUrl == normalizedMediaUrl && backgroundClient.hasMedia(mediaId(normalizedMediaUrl))) {
            if (isPlaying || backgroundClient.isPlaying) {
                pause()
            } else {
                if (playbackEnded || backgroundClient.playbackState == Player.STATE_ENDED) {
                    backgroundClient.seekTo(0L)
                }
                startPreparedOrPending()
            }
            return
        }
        setSource(
            mediaUrl = normalizedMediaUrl,
            fallbackMediaUrl = fallbackMediaUrl.normalizeMediaUrl(),
            audioOnly = audioOnly,
            durationHintMilliseconds = durationHintMilliseconds,
            autoPlay = true,
            startMilliseconds = 0L
        )
    }

    /**
     * A negative start is clamped to 0. Held media seeks and plays in place; otherwise the start
     * becomes the pending seek of a new autoplay install.
     */
    fun playFrom(
        mediaUrl: String,
        fallbackMediaUrl: String,
        audioOnly: Boolean,
        durationHintMilliseconds: Int,
        startMilliseconds: Long
    ) {
        val normalizedMediaUrl = mediaUrl.normalizeMediaUrl()
        if (normalizedMediaUrl.isBlank()) {
            errorMessageResId = R.string.media_a4048458ae85
            return
        }
        errorMessageResId = null
        val safeStartMs = startMilliseconds.coerceAtLeast(0L)
        if (currentUrl == normalizedMediaUrl && backgroundClient.hasMedia(mediaId(normalizedMediaUrl))) {
            playFromCurrentSource(safeStartMs)
            return
        }
        setSource(
            mediaUrl = normalizedMediaUrl,
            fallbackMediaUrl = fallbackMediaUrl.normalizeMediaUrl(),
            audioOnly = audioOnly,
            durationHintMilliseconds = durationHintMilliseconds,
            autoPlay = true,
            startMilliseconds = safeStartMs
        )
    }

    /**
     * Clamps to [0, duration] once the duration is known. With a duration of 60000, a request for
     * 75000 gives 60000 and a request for -5 gives 0. A duration of 0 is treated as unknown, so
     * only the lower bound applies.
     */
    fun seekTo(milliseconds: Long) {
        val duration = durationMilliseconds.takeIf { it > 0L }
        val targetMs = milliseconds.coerceAtLeast(0L).let { requested ->
            duration?.let { requested.coerceAtMost(it) } ?: requested
        }
        positionMilliseconds = targetMs
        playbackEnded = false
        if (currentUrl.isNotBlank() && backgroundClient.hasMedia(mediaId(currentUrl))) {
            seekPlayer(targetMs)
        } else {
            // With no media loaded, the target is kept for installCurrentSource to start from.
            pendingSeekMilliseconds = targetMs
            installCurrentSource()
        }
    }

    /**
     * Reads a fresh position from the client instead of waiting up to one tick.
     */
    fun syncPositionMilliseconds(): Long {
        updateProgress()
        return positionMilliseconds
    }

    /**
     * Only records the setting; the restart itself happens in the STATE_ENDED branch of
     * handleBackgroundPlayerChanged.
     */
    fun configureLoopPlayback(enabled: Boolean, startMilliseconds: Long = 0L) {
        val safeStartMs = startMilliseconds.coerceAtLeast(0L)
        loopPlaybackStartMilliseconds = safeStartMs.takeIf { enabled }
        if (!enabled) {
            loopRestartPending = false
        }
    }

    /**
     * runCatching keeps the UI paused even if the client throws. Clearing pendingAutoPlay stops a
     * later install from starting playback.
     */
    fun pause() {
        loopRestartPending = false
        runCatching {
            backgroundClient.pause()
        }
        isPlaying = false
        pendingAutoPlay = false
        mainHandler.removeCallbacks(progressTicker)
        updateProgress()
    }

    /**
     * Keeps the view and the client for reuse, unlike release, which also releases the client and
     * drops the view.
     */
    fun stop() {
        mainHandler.removeCallbacks(progressTicker)
        backgroundClient.stop()
        currentUrl = ""
        fallbackUrl = ""
        currentAudioOnly = false
        resetPlaybackState()
    }

    fun release() {
        mainHandler.removeCallbacks(progressTicker)
        backgroundClient.stop()
        backgroundClient.release()
        textureView = null
        currentUrl = ""
        fallbackUrl = ""
        currentAudioOnly = false
        resetPlaybackState()
    }

    /**
     * Metadata is read only when playbackSource builds a source, so changes take effect on the
     * next install. An explicit title resource wins; otherwise a blank title falls back to the
     * default resource, and any other title sets the id to 0.
     */
    fun updateNowPlaying(
        title: String,
        subtitle: String = "",
        artworkUrl: String = "",
        @StringRes titleResourceId: Int = 0,
        @StringRes subtitleResourceId: Int = 0
    ) {
        mediaTitle = title.trim()
        mediaTitleResourceId = if (titleResourceId != 0) {
            titleResourceId
        } else if (mediaTitle.isBlank()) {
            R.string.media_2b2cf47a4513
        } else {
            0
        }
        mediaSubtitle = subtitle.trim()
        mediaSubtitleResourceId = subtitleResourceId
        mediaArtworkUrl = artworkUrl.trim()
    }

    /**
     * A negative duration hint becomes 0. A start of 0 or below becomes a null pending seek.
     */
    private fun setSource(
        mediaUrl: String,
        fallbackMediaUrl: String,
        audioOnly: Boolean,
        durationHintMilliseconds: Int,
        autoPlay: Boolean,
        startMilliseconds: Long
    ) {
        currentUrl = mediaUrl
        fallbackUrl = fallbackMediaUrl
        currentAudioOnly = audioOnly
        usingAudioOnly = audioOnly
        this.durationHintMilliseconds = durationHintMilliseconds.coerceAtLeast(0)
        pendingAutoPlay = autoPlay
        pendingSeekMilliseconds = startMilliseconds.coerceAtLeast(0L).takeIf { it > 0L }
        installCurrentSource()
    }

    private fun configureTextureView(view: TextureView) {
        view.isOpaque = true
    }

    /**
     * Returns early without a URL, or for video without a view, leaving the pending values for
     * attach to use later. Audio-only counts as ready at once, since no first frame will arrive.
     * The duration starts from the hint until the client reports a real one.
     */
    private fun installCurrentSource() {
        if (currentUrl.isBlank() || (!currentAudioOnly && textureView == null)) {
            return
        }
        // Cancels the old tick chain so it does not run while the new media prepares.
        mainHandler.removeCallbacks(progressTicker)
        prepared = false
        playbackEnded = false
        isPreparing = true
        isReady = currentAudioOnly
        isPlaying = false
        durationMilliseconds = durationHintMilliseconds.coerceAtLeast(0).toLong()
        positionMilliseconds = pendingSeekMilliseconds ?: 0L

        if (currentAudioOnly) {
            backgroundClient.clearVideoOutput()
        } else {
            textureView?.let(backgroundClient::attachTextureView)
        }

        // Pending values are read and cleared before prepare, so the failure path can store fresh
        // ones for the fallback.
        val seekPositionMs = pendingSeekMilliseconds ?: 0L
        val autoPlayAfterPrepare = pendingAutoPlay
        pendingSeekMilliseconds = null
        pendingAutoPlay = false
        runCatching {
            // Repeat stays off because looping is handled here on STATE_ENDED.
            backgroundClient.updateQueueMode(shuffleEnabled = false, repeatMode = Player.REPEAT_MODE_OFF)
            backgroundClient.prepare(
                source = playbackSource(url = currentUrl, audioOnly = currentAudioOnly),
                startMilliseconds = seekPositionMs,
                autoPlay = autoPlayAfterPrepare
            )
            startTicker()
        }.onFailure {
            handlePlaybackError()
        }
    }

    /**
     * Pausing before the seek means playback resumes only through startPreparedOrPending. The loop
     * restart also comes through here.
     */
    private fun playFromCurrentSource(milliseconds: Long) {
        pendingAutoPlay = false
        playbackEnded = false
        isPlaying = false
        positionMilliseconds = milliseconds
        runCatching {
            backgroundClient.pause()
            seekPlayer(milliseconds)
            startPreparedOrPending()
        }.onFailure {
            handlePlaybackError()
        }
    }

    /**
     * When the media is not loaded, this records the autoplay wish and installs the media, or only
     * records the wish when no URL is set.
     */
    private fun startPreparedOrPending() {
        if (currentUrl.isBlank()) {
            pendingAutoPlay = true
            return
        }
        if (!backgroundClient.hasMedia(mediaId(currentUrl))) {
            pendingAutoPlay = true
            installCurrentSource()
            return
        }
        runCatching {
            backgroundClient.play()
            playbackEnded = false
            startTicker()
        }.onFailure {
            handlePlaybackError()
        }
    }

    /**
     * Ignores snapshots for other media. BUFFERING sets preparing only before readiness. For
     * video, READY leaves isReady to the first-frame callback. ENDED restarts the loop if one is
     * enabled, the player wanted to play and no restart is pending. Otherwise it pins the position
     * to the duration (or to the current position when the duration is unknown) and stops ticking.
     */
    private fun handleBackgroundPlayerChanged(player: Player) {
        val snapshot = backgroundClient.snapshot(player)
        if (!snapshot.isCurrentMedia()) {
            return
        }
        updateProgress(player)
        when (snapshot.playbackState) {
            Player.STATE_BUFFERING -> if (!isReady) isPreparing = true
            Player.STATE_READY -> {
                prepared = true
                loopRestartPending = false
                isPreparing = false
                if (currentAudioOnly) {
                    isReady = true
                }
            }
            Player.STATE_ENDED -> {
                val loopStartMilliseconds = loopPlaybackStartMilliseconds
                if (loopStartMilliseconds != null && snapshot.playWhenReady && !loopRestartPending) {
                    loopRestartPending = true
                    playFromCurrentSource(loopStartMilliseconds)
                    return
                }
                playbackEnded = true
                isPlaying = false
                isPreparing = false
                isReady = true
                (durationMilliseconds.takeIf { it > 0L } ?: positionMilliseconds).also {
                    positionMilliseconds = it
                }
                mainHandler.removeCallbacks(progressTicker)
                return
            }
        }
        isPlaying = snapshot.isPlaying
        if (snapshot.isPlaying) {
            playbackEnded = false
            startTicker()
        } else if (snapshot.playbackState != Player.STATE_BUFFERING) {
            mainHandler.removeCallbacks(progressTicker)
        }
    }

    /**
     * Video readiness comes from the first frame. Audio-only was already marked ready in
     * installCurrentSource.
     */
    private fun handleRenderedFirstFrame() {
        if (currentAudioOnly) {
            return
        }
        isReady = true
        isPreparing = false
        updateProgress()
    }

    @Suppress("TooGenericExceptionCaught")
    private fun handlePlaybackError() {
        val shouldResume = isPlaying || pendingAutoPlay || backgroundClient.playWhenReady
        isPlaying = false
        if (!currentAudioOnly && fallbackUrl.isNotBlank()) {
            val audioUrl = fallbackUrl
            fallbackUrl = ""
            currentUrl = audioUrl
            currentAudioOnly = true
            usingAudioOnly = true
            pendingAutoPlay = shouldResume
            pendingSeekMilliseconds = positionMilliseconds.takeIf { it > 0L }
            errorMessageResId = R.string.media_81fd76cf6fe6
            installCurrentSource()
            return
        }
        errorMessageResId =
            if (currentAudioOnly) R.string.media_3d469796206d else R.string.media_055ad1a5e4b3
        stopKeepingError()
    }

    /**
     * The duration is overwritten only by a positive value, so the hint survives while the client
     * reports none.
     */
    private fun updateProgress(player: Player? = null) {
        val snapshot = backgroundClient.snapshot(player)
        if (!snapshot.isCurrentMedia()) {
            return
        }
        positionMilliseconds = snapshot.positionMilliseconds
        if (snapshot.durationMilliseconds > 0L) {
            durationMilliseconds = snapshot.durationMilliseconds
        }
    }

    /**
     * Removing before posting keeps a single tick chain.
     */
    private fun startTicker() {
        mainHandler.removeCallbacks(progressTicker)
        mainHandler.post(progressTicker)
    }

    /**
     * stop() clears the error through resetPlaybackState, so the error is saved first and restored
     * afterwards.
     */
    private fun stopKeepingError() {
        val preservedErrorResId = errorMessageResId
        stop()
        errorMessageResId = preservedErrorResId
    }

    @Suppress("TooGenericExceptionCaught")
    private fun seekPlayer(milliseconds: Long) {
        runCatching {
            backgroundClient.seekTo(milliseconds)
            // The position is updated only if the seek did not throw.
            positionMilliseconds = milliseconds
        }.onFailure {
            handlePlaybackError()
        }
    }

    /**
     * Leaves the URLs and mode alone; stop and release clear those themselves.
     */
    private fun resetPlaybackState() {
        prepared = false
        playbackEnded = false
        pendingAutoPlay = false
        pendingSeekMilliseconds = null
        loopRestartPending = false
        isPreparing = false
        isReady = false
        isPlaying = false
        positionMilliseconds = 0L
        durationMilliseconds = 0L
        usingAudioOnly = false
        errorMessageResId = null
    }

    /**
     * The media id comes from the URL, so hasMedia and isCurrentMedia can match this source later.
     */
    private fun playbackSource(url: String, audioOnly: Boolean): AppMediaPlaybackSource =
        AppMediaPlaybackSource(
            mediaId = mediaId(url),
            url = url,
            title = mediaTitle,
            subtitle = mediaSubtitle,
            artworkUrl = mediaArtworkUrl,
            durationHintMilliseconds = durationHintMilliseconds.coerceAtLeast(0).toLong(),
            audioContentType = if (audioOnly) 2 else 3,
            titleResourceId = mediaTitleResourceId,
            subtitleResourceId = mediaSubtitleResourceId
        )

    private fun AppMediaPlaybackSnapshot.isCurrentMedia(): Boolean {
        val expectedId = currentUrl.takeIf(String::isNotBlank)?.let(::mediaId).orEmpty()
        return currentMediaId.isBlank() || expectedId.isBlank() || currentMediaId == expectedId
    }

    private fun mediaId(url: String): String =
        "video:$url"

    private fun String.normalizeMediaUrl(): String {
        val url = trim()
        if (url.isBlank()) {
            return ""
        }
        return if (url.startsWith("//")) {
            "https:$url"
        } else {
            url
        }
    }

    private companion object {
        const val ProgressIntervalMilliseconds = 350L
    }
}
