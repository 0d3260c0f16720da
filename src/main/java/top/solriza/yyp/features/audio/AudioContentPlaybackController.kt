/*
 * Plays one audio source at a time and exposes its playing flag, position, duration, rate and
 * error as Compose state. When a Context is supplied, every request goes through
 * AppMediaPlaybackClient; without one, a local MediaPlayer is built for each source. Each public
 * entry point normalizes the URL and then branches on usesBackgroundPlayer. On the MediaPlayer
 * path, the pending flags (pendingAutoPlay, pendingSeekMilliseconds, pendingStartAfterSeek) carry
 * requests across the async prepare and seek callbacks. A main-looper ticker polls position every
 * 400 ms, clip ranges and loop restarts are resolved when playback ends, and errors stop
 * everything while keeping the error id.
 */
package top.solriza.yyp.features.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackClient
import top.solriza.yyp.core.media.AppMediaPlaybackSource

/**
 * A null context leaves backgroundClient null, so every call then uses the in-process MediaPlayer
 * path.
 */
class AudioContentPlaybackController(
    context: Context? = null,
) {
    var isPlaying by mutableStateOf(false)
        private set
    /**
     * Always an absolute position in the source, even while a clip range plays; the background
     * path converts clip-relative positions back to absolute ones.
     */
    var positionMilliseconds by mutableStateOf(0L)
        private set
    var durationMilliseconds by mutableStateOf(0L)
        private set
    /**
     * Kept as a resource id and resolved on each read, so errorMessage is an empty string whenever
     * no error is recorded.
     */
    private var errorMessageResId by mutableStateOf<Int?>(null)
    val errorMessage: String
        get() = errorMessageResId?.let { resId -> AppStrings.get(resId) }.orEmpty()
    /**
     * Kept within 0.5 to 2 by updatePlaybackRate and applied again on every start.
     */
    var playbackRate by mutableStateOf(1f)
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    private var mediaPlayer: MediaPlayer? = null
    private val appContext = context?.applicationContext
    /**
     * Created only when a context exists; its callbacks feed player changes and errors back into
     * this controller on whichever thread the client uses.
     */
    private val backgroundClient: AppMediaPlaybackClient? = appContext?.let { backgroundContext ->
        AppMediaPlaybackClient(
            context = backgroundContext,
            onPlayerChanged = ::handleBackgroundPlayerChanged,
            onPlayerError = { handlePlaybackError() },
        )
    }
    /**
     * Normalized URL of the loaded source, blanked by stop(); hasActivePlayer and
     * isCurrentBackgroundMedia both read it.
     */
    private var currentUrl = ""
    /**
     * Carries a clip suffix while a range plays, so it can differ from mediaId(currentUrl).
     */
    private var currentBackgroundMediaId = ""
    private var mediaTitle = ""
    /**
     * The default resource is used until updateNowPlaying sets a non-blank title, which makes it
     * 0.
     */
    private var mediaTitleResourceId = R.string.media_1e7e346699a4
    private var mediaSubtitle = ""
    private var mediaSubtitleResourceId = R.string.media_65ad1fce7512
    private var mediaArtworkUrl = ""
    /**
     * Set by MediaPlayer's onPrepared or the background STATE_READY; stop() clears it, and seeks
     * and rate changes wait for it.
     */
    private var prepared = false
    /**
     * A start requested before preparation finished; onPrepared consumes it.
     */
    private var pendingAutoPlay = false
    /**
     * Seek target applied in onPrepared; null means start from the beginning without a seek.
     */
    private var pendingSeekMilliseconds: Long? = null
    /**
     * Start playback once the running seek completes; while set, updateMediaProgress skips polling
     * so the old position cannot overwrite the seek target.
     */
    private var pendingStartAfterSeek = false
    /**
     * When set, seeks are clamped into it and end of playback stops at its end instead of looping.
     */
    private var activePlaybackRange: AudioContentPlaybackRange? = null
    /**
     * Null disables looping; otherwise finished playback restarts here unless a range is active.
     */
    private var loopPlaybackStartMilliseconds: Long? = null
    /**
     * Prevents a second restart for the same end event; cleared when playback is ready again or
     * the seek restart begins.
     */
    private var loopRestartPending = false
    /**
     * Tells toggle to restart from the beginning instead of resuming.
     */
    private var playbackEnded = false

    /**
     * Loads a source without starting it; on the MediaPlayer path, a repeated call for the loaded
     * URL is a no-op apart from dropping any range.
     */
    fun prepare(url: String, durationHintMilliseconds: Int) {
        val normalizedUrl = normalizedAudioUrl(url)
        if (normalizedUrl.isBlank()) {
            // A blank URL only records the error; the current player and its state are left as
            // they are.
            errorMessageResId = R.string.media_4885e22ab3e9
            return
        }
        errorMessageResId = null
        if (usesBackgroundPlayer) {
            prepareBackgroundPlayer(normalizedUrl, durationHintMilliseconds)
            return
        }
        // Dropping the range makes a previously clipped source play in full from now on.
        activePlaybackRange = null
        if (currentUrl == normalizedUrl && mediaPlayer != null) {
            return
        }
        installMediaPlayer(normalizedUrl, durationHintMilliseconds, autoPlay = false, startMilliseconds = 0L)
    }

    /**
     * Pauses while playing, restarts from 0 after the end, resumes or queues a start otherwise,
     * and loads and autoplays a different URL.
     */
    fun toggle(url: String, durationHintMilliseconds: Int) {
        val normalizedUrl = normalizedAudioUrl(url)
        if (normalizedUrl.isBlank()) {
            errorMessageResId = R.string.media_4885e22ab3e9
            return
        }
        errorMessageResId = null
        if (usesBackgroundPlayer) {
            toggleBackgroundPlayer(normalizedUrl, durationHintMilliseconds)
            return
        }
        activePlaybackRange = null
        if (currentUrl == normalizedUrl && mediaPlayer != null) {
            if (isPlaying) {
                pause()
            } else if (playbackEnded) {
                // A finished MediaPlayer is rebuilt rather than seeked, so the source is prepared
                // again from position 0.
                installMediaPlayer(normalizedUrl, durationHintMilliseconds, autoPlay = true, startMilliseconds = 0L)
            } else {
                startMediaPreparedOrPending()
            }
            return
        }
        installMediaPlayer(normalizedUrl, durationHintMilliseconds, autoPlay = true, startMilliseconds = 0L)
    }

    /**
     * Negative starts are clamped to 0; the loaded source is seeked and started, and any other URL
     * gets a new player with a pending seek.
     */
    fun playFrom(url: String, durationHintMilliseconds: Int, startMilliseconds: Long) {
        val normalizedUrl = normalizedAudioUrl(url)
        if (normalizedUrl.isBlank()) {
            errorMessageResId = R.string.media_4885e22ab3e9
            return
        }
        errorMessageResId = null
        val targetMilliseconds = startMilliseconds.coerceAtLeast(0L)
        if (usesBackgroundPlayer) {
            playFromBackgroundPlayer(normalizedUrl, durationHintMilliseconds, targetMilliseconds)
            return
        }
        activePlaybackRange = null
        if (currentUrl == normalizedUrl && mediaPlayer != null) {
            playFromCurrentMediaSource(targetMilliseconds)
            return
        }
        installMediaPlayer(normalizedUrl, durationHintMilliseconds, autoPlay = true, startMilliseconds = targetMilliseconds)
    }

    /**
     * Plays only the span between start and end. For example, start -50 and end 3000 become 0 to
     * 3000, while start 5000 and end 4000 fail the end-after-start check and fall back to
     * playFrom(5000).
     */
    fun playRange(
        url: String,
        durationHintMilliseconds: Int,
        startMilliseconds: Long,
        endMilliseconds: Long,
    ) {
        val normalizedUrl = normalizedAudioUrl(url)
        if (normalizedUrl.isBlank()) {
            errorMessageResId = R.string.media_4885e22ab3e9
            return
        }
        val start = startMilliseconds.coerceAtLeast(0L)
        val end = endMilliseconds.coerceAtLeast(0L)
        if (end <= start) {
            playFrom(normalizedUrl, durationHintMilliseconds, start)
            return
        }
        errorMessageResId = null
        val range = AudioContentPlaybackRange(start, end)
        // A clip is a separate background item with its own id, so it is always installed fresh
        // rather than seeked within the loaded item.
        if (usesBackgroundPlayer) {
            installBackgroundPlayer(
                url = normalizedUrl,
                durationHintMilliseconds = durationHintMilliseconds,
                autoPlay = true,
                startMilliseconds = 0L,
                playbackRange = range,
            )
            return
        }
        // For a loaded MediaPlayer, only the range is set before seeking to its start;
        // updateMediaProgress enforces the end by polling.
        if (currentUrl == normalizedUrl && mediaPlayer != null) {
            activePlaybackRange = range
            playFromCurrentMediaSource(start)
            return
        }
        installMediaPlayer(
            url = normalizedUrl,
            durationHintMilliseconds = durationHintMilliseconds,
            autoPlay = true,
            startMilliseconds = start,
            playbackRange = range,
        )
    }

    /**
     * Without a range, clamps to 0 through duration; with an unknown duration of 0, the upper
     * bound is the target itself, so -20 becomes 0 and 9000 stays 9000.
     */
    fun seekTo(milliseconds: Long) {
        val range = activePlaybackRange
        val target = if (range != null) {
            milliseconds.coerceIn(range.startMilliseconds, range.endMilliseconds)
        } else {
            milliseconds.coerceIn(0L, durationMilliseconds.takeIf { it > 0L } ?: milliseconds.coerceAtLeast(0L))
        }
        // Position is updated before the player confirms, so the UI shows the target at once.
        positionMilliseconds = target
        playbackEnded = false
        // Clearing this means a user seek overrides a start that was waiting on an earlier seek.
        pendingStartAfterSeek = false
        if (backgroundClient != null) {
            // A clip is played as its own item, so the background player seeks relative to the clip start.
            backgroundClient.seekTo(if (range != null) target - range.startMilliseconds else target)
            return
        }
        val player = mediaPlayer
        if (player != null && prepared) {
            seekMediaPlayer(player, target)
        } else {
            // Applied by onPrepared once the player is ready.
            pendingSeekMilliseconds = target
        }
    }

    /**
     * Polls the player immediately instead of waiting for the next tick.
     */
    fun syncPositionMilliseconds(): Long {
        updateProgress()
        return positionMilliseconds
    }

    fun updatePlaybackRate(rate: Float) {
        // For example, 3f is stored as 2f and 0.1f as 0.5f.
        playbackRate = rate.coerceIn(MinPlaybackRate, MaxPlaybackRate)
        // Returns here when a background client exists and its call gives a non-null result;
        // otherwise the rate reaches MediaPlayer only while it is playing or about to start.
        backgroundClient?.updatePlaybackRate(playbackRate)?.let { return }
        if (isPlaying || pendingAutoPlay || pendingStartAfterSeek) {
            applyMediaPlaybackRate()
        }
    }

    /**
     * Looping applies only when playback finishes without an active range; disabling also cancels
     * a restart that is already pending.
     */
    fun configureLoopPlayback(enabled: Boolean, startMilliseconds: Long = 0L) {
        loopPlaybackStartMilliseconds = if (enabled) {
            startMilliseconds.coerceAtLeast(0L)
        } else {
            null
        }
        if (!enabled) {
            loopRestartPending = false
        }
    }

    /**
     * Both paths clear pending starts, so a queued autoplay or seek-restart will not begin after a
     * pause.
     */
    fun pause() {
        loopRestartPending = false
        if (backgroundClient != null) {
            backgroundClient.pause()
            isPlaying = false
            pendingAutoPlay = false
            pendingStartAfterSeek = false
            mainHandler.removeCallbacks(progressTicker)
            // The ticker has just been removed, so the position is read once more here to capture
            // where playback stopped.
            updateProgress()
            return
        }
        runCatching {
            // Guarded because MediaPlayer can throw when it is paused in an invalid state.
            mediaPlayer?.takeIf { it.isPlaying }?.pause()
        }
        isPlaying = false
        pendingAutoPlay = false
        pendingStartAfterSeek = false
        mainHandler.removeCallbacks(progressTicker)
    }

    /**
     * Resets all state, including the error; stopKeepingError restores the error afterwards when
     * it must survive. The background client is stopped but kept for reuse.
     */
    fun stop() {
        mainHandler.removeCallbacks(progressTicker)
        backgroundClient?.stop()
        releaseMediaPlayer()
        currentUrl = ""
        currentBackgroundMediaId = ""
        prepared = false
        pendingAutoPlay = false
        pendingSeekMilliseconds = null
        pendingStartAfterSeek = false
        activePlaybackRange = null
        loopRestartPending = false
        playbackEnded = false
        isPlaying = false
        positionMilliseconds = 0L
        durationMilliseconds = 0L
        errorMessageResId = null
    }

    /**
     * Final teardown; the background client is released only after stop() has cleared its media.
     */
    fun release() {
        stop()
        backgroundClient?.release()
    }

    /**
     * Only sources built afterwards by backgroundSource read these fields. For each resource id,
     * an explicit non-zero id wins, blank text falls back to the default resource, and non-blank
     * text leaves the id at 0.
     */
    fun updateNowPlaying(
        title: String,
        subtitle: String = "",
        artworkUrl: String = "",
        titleResourceId: Int = 0,
        subtitleResourceId: Int = 0,
    ) {
        val normalizedTitle = title.trim()
        mediaTitle = normalizedTitle
        mediaTitleResourceId = when {
            titleResourceId != 0 -> titleResourceId
            normalizedTitle.isBlank() -> R.string.media_1e7e346699a4
            else -> 0
        }
        val normalizedSubtitle = subtitle.trim()
        mediaSubtitle = normalizedSubtitle
        mediaSubtitleResourceId = when {
            subtitleResourceId != 0 -> subtitleResourceId
            normalizedSubtitle.isBlank() -> R.string.media_65ad1fce7512
            else -> 0
        }
        mediaArtworkUrl = artworkUrl.trim()
    }

    private fun prepareBackgroundPlayer(url: String, durationHintMilliseconds: Int) {
        // hasMedia is checked against the unclipped id, so a clip of the same URL does not count
        // and the full source is installed.
        if (currentUrl == url && backgroundClient?.hasMedia(mediaId(url)) == true) return
        installBackgroundPlayer(url, durationHintMilliseconds, autoPlay = false, startMilliseconds = 0L)
    }

    /**
     * Pauses if either the local flag or the client reports playing; otherwise it seeks to 0 after
     * an end before playing.
     */
    private fun toggleBackgroundPlayer(url: String, durationHintMilliseconds: Int) {
        val client = backgroundClient ?: return
        val sameMedia = currentUrl == url && client.hasMedia(mediaId(url))
        if (sameMedia) {
            if (isPlaying || client.isPlaying) {
                pause()
            } else {
                if (playbackEnded || client.playbackState == Player.STATE_ENDED) {
                    client.seekTo(0L)
                }
                startBackgroundPlayer()
            }
        } else {
            installBackgroundPlayer(url, durationHintMilliseconds, autoPlay = true, startMilliseconds = 0L)
        }
    }

    /**
     * Reuses the loaded item when the client still holds its unclipped id; otherwise it installs
     * the source with its start position.
     */
    private fun playFromBackgroundPlayer(url: String, durationHintMilliseconds: Int, startMilliseconds: Long) {
        val client = backgroundClient ?: return
        val sameMedia = currentUrl == url && client.hasMedia(mediaId(url))
        if (sameMedia) {
            playFromCurrentBackgroundSource(startMilliseconds)
        } else {
            installBackgroundPlayer(url, durationHintMilliseconds, autoPlay = true, startMilliseconds = startMilliseconds)
        }
    }

    /**
     * stop() runs first and wipes all state, so every field needed afterwards is set again below
     * it.
     */
    private fun installBackgroundPlayer(
        url: String,
        durationHintMilliseconds: Int,
        autoPlay: Boolean,
        startMilliseconds: Long,
        playbackRange: AudioContentPlaybackRange? = null,
    ) {
        stop()
        activePlaybackRange = playbackRange
        currentUrl = url
        currentBackgroundMediaId = mediaId(url, playbackRange)
        durationMilliseconds = durationHintMilliseconds.coerceAtLeast(0).toLong()
        // Holds the absolute start, while the client gets 0 for a clip because clip positions are
        // relative.
        positionMilliseconds = playbackRange?.startMilliseconds ?: startMilliseconds.coerceAtLeast(0L)
        playbackEnded = false
        pendingAutoPlay = false
        pendingSeekMilliseconds = null
        pendingStartAfterSeek = false
        runCatching {
            // Queue mode is turned off so the client plays this single source.
            backgroundClient?.updateQueueMode(false, 0)
            backgroundClient?.prepare(
                source = backgroundSource(url, durationHintMilliseconds, playbackRange),
                startMilliseconds = if (playbackRange == null) positionMilliseconds else 0L,
                autoPlay = autoPlay,
            )
            startTicker()
        }.onFailure { handlePlaybackError() }
    }

    /**
     * Pauses, seeks and plays on the loaded item; isPlaying stays false until a player callback
     * reports playback. Loop restarts use this too.
     */
    private fun playFromCurrentBackgroundSource(milliseconds: Long) {
        pendingAutoPlay = false
        pendingStartAfterSeek = false
        playbackEnded = false
        isPlaying = false
        positionMilliseconds = milliseconds
        runCatching {
            backgroundClient?.pause()
            backgroundClient?.seekTo(milliseconds)
            startBackgroundPlayer()
        }.onFailure { handlePlaybackError() }
    }

    /**
     * The stored rate is pushed to the client before each play, so rate changes made while paused
     * take effect.
     */
    private fun startBackgroundPlayer() {
        backgroundClient?.let { client ->
            runCatching {
                client.updatePlaybackRate(playbackRate)
                client.play()
                playbackEnded = false
                startTicker()
            }.onFailure { handlePlaybackError() }
        }
    }

    /**
     * stop() releases any previous player first. Only a positive start becomes a pending seek, so
     * a start of 0 lets onPrepared begin playback directly.
     */
    private fun installMediaPlayer(
        url: String,
        durationHintMilliseconds: Int,
        autoPlay: Boolean,
        startMilliseconds: Long,
        playbackRange: AudioContentPlaybackRange? = null,
    ) {
        stop()
        activePlaybackRange = playbackRange
        currentUrl = url
        durationMilliseconds = durationHintMilliseconds.coerceAtLeast(0).toLong()
        pendingAutoPlay = autoPlay
        pendingSeekMilliseconds = startMilliseconds.coerceAtLeast(0L).takeIf { it > 0L }
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build(),
            )
            // The prepared duration replaces the hint. With a pending seek, autoplay turns into
            // start-after-seek so playback begins only once the seek completes; if the seek
            // throws, playback starts at once.
            player.setOnPreparedListener { mediaPlayer ->
                prepared = true
                mediaPlayer.safeDuration()?.let { durationMilliseconds = it }
                val seekTo = pendingSeekMilliseconds
                pendingSeekMilliseconds = null
                if (seekTo != null) {
                    if (pendingAutoPlay) {
                        pendingStartAfterSeek = true
                        pendingAutoPlay = false
                    }
                    seekMediaPlayer(mediaPlayer, seekTo).onFailure {
                        if (pendingStartAfterSeek) {
                            pendingStartAfterSeek = false
                            startMediaPreparedOrPending()
                        }
                    }
                    positionMilliseconds = seekTo
                } else if (pendingAutoPlay) {
                    startMediaPreparedOrPending()
                    pendingAutoPlay = false
                }
            }
            // Finishes a seek-then-play by applying the rate and starting; a plain seek only
            // refreshes the position.
            player.setOnSeekCompleteListener { mediaPlayer ->
                if (pendingStartAfterSeek) {
                    pendingStartAfterSeek = false
                    loopRestartPending = false
                    runCatching {
                        applyMediaPlaybackRate(mediaPlayer)
                        mediaPlayer.start()
                        isPlaying = true
                        playbackEnded = false
                        startTicker()
                    }.onFailure { handlePlaybackError() }
                } else {
                    runCatching {
                        positionMilliseconds = mediaPlayer.currentPosition.coerceAtLeast(0).toLong()
                    }
                }
            }
            // With a range, ends at the range end; with looping on while playing, restarts from
            // the loop start; otherwise ends at the known duration or keeps the last position.
            player.setOnCompletionListener {
                val range = activePlaybackRange
                if (range != null) {
                    playbackEnded = true
                    isPlaying = false
                    pendingStartAfterSeek = false
                    positionMilliseconds = range.endMilliseconds
                    mainHandler.removeCallbacks(progressTicker)
                    return@setOnCompletionListener
                }
                val loopStart = loopPlaybackStartMilliseconds
                if (loopStart != null && isPlaying && !loopRestartPending) {
                    loopRestartPending = true
                    playFromCurrentMediaSource(loopStart)
                } else {
                    playbackEnded = true
                    isPlaying = false
                    pendingStartAfterSeek = false
                    positionMilliseconds = durationMilliseconds.takeIf { it > 0L } ?: positionMilliseconds
                    mainHandler.removeCallbacks(progressTicker)
                }
            }
            // Returning true marks the error as handled, so MediaPlayer does not also invoke the
            // completion listener.
            player.setOnErrorListener { _, _, _ ->
                handlePlaybackError()
                true
            }
            // The ticker starts right away, but updateMediaProgress ignores it until prepared is
            // set.
            setMediaPlayerDataSource(player, url)
            player.prepareAsync()
            startTicker()
        } catch (_: Exception) {
            // Failures from setDataSource or prepareAsync end in the shared error handling, which
            // also releases this player.
            handlePlaybackError()
        }
    }

    /**
     * Before preparation, the seek and start are queued for onPrepared. Once prepared, it pauses
     * and seeks, and the seek-complete listener starts playback.
     */
    private fun playFromCurrentMediaSource(milliseconds: Long) {
        val player = mediaPlayer
        if (player == null || !prepared) {
            pendingSeekMilliseconds = milliseconds
            pendingAutoPlay = true
            return
        }
        pendingStartAfterSeek = true
        pendingAutoPlay = false
        playbackEnded = false
        isPlaying = false
        positionMilliseconds = milliseconds
        runCatching {
            if (player.isPlaying) {
                player.pause()
            }
        }
        seekMediaPlayer(player, milliseconds).onFailure {
            pendingStartAfterSeek = false
            startMediaPreparedOrPending()
        }
    }

    /**
     * Does nothing without a player and defers the start until onPrepared when preparation is
     * still running.
     */
    private fun startMediaPreparedOrPending() {
        mediaPlayer?.let { player ->
            if (!prepared) {
                pendingAutoPlay = true
                return
            }
            runCatching {
                applyMediaPlaybackRate(player)
                player.start()
                isPlaying = true
                playbackEnded = false
                startTicker()
            }.onFailure { handlePlaybackError() }
        }
    }

    /**
     * Speed changes with pitch held at 1; failures are ignored so a rate problem never stops
     * playback.
     */
    private fun applyMediaPlaybackRate(player: MediaPlayer? = mediaPlayer) {
        if (player == null || !prepared) return
        runCatching {
            player.playbackParams = player.playbackParams
                .setSpeed(playbackRate)
                .setPitch(1f)
        }
    }

    /**
     * Listeners are detached before release so a released player can no longer call back into this
     * controller.
     */
    private fun releaseMediaPlayer() {
        mediaPlayer?.apply {
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
            setOnSeekCompleteListener(null)
            runCatching { if (isPlaying) stop() }
            release()
        }
        mediaPlayer = null
    }

    private fun seekMediaPlayer(player: MediaPlayer, milliseconds: Long): Result<Unit> =
        runCatching {
            // SEEK_CLOSEST targets the exact position rather than the nearest sync frame; the
            // Result lets callers start anyway when the seek throws.
            player.seekTo(milliseconds, MediaPlayer.SEEK_CLOSEST)
        }

    private fun setMediaPlayerDataSource(player: MediaPlayer, url: String) {
        // android.resource URIs need a Context to resolve; every other form is passed as a path or
        // URL string.
        if (appContext != null && url.startsWith(AndroidResourceScheme)) {
            player.setDataSource(appContext, Uri.parse(url))
        } else {
            player.setDataSource(url)
        }
    }

    /**
     * Reschedules itself every 400 ms while a player is active; stop() blanks currentUrl and drops
     * mediaPlayer, which ends the chain.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            updateProgress()
            if (hasActivePlayer) {
                mainHandler.postDelayed(this, ProgressIntervalMilliseconds)
            }
        }
    }

    private val usesBackgroundPlayer: Boolean
        get() = backgroundClient != null

    private val hasActivePlayer: Boolean
        get() = (usesBackgroundPlayer && currentUrl.isNotBlank()) || mediaPlayer != null

    private fun updateProgress() {
        if (usesBackgroundPlayer) {
            updateBackgroundProgress()
        } else {
            updateMediaProgress()
        }
    }

    /**
     * Ignores changes for other media ids. STATE_ENDED mirrors the MediaPlayer completion logic
     * but checks playWhenReady instead of isPlaying. In other states, the ticker keeps running
     * through buffering and stops once playback is idle or paused.
     */
    private fun handleBackgroundPlayerChanged(player: Player) {
        backgroundClient?.snapshot(player)?.let { snapshot ->
            if (!isCurrentBackgroundMedia(snapshot.currentMediaId)) {
                return
            }
            updateBackgroundProgress(player)
            when (snapshot.playbackState) {
                Player.STATE_READY -> {
                    prepared = true
                    loopRestartPending = false
                }
                Player.STATE_ENDED -> {
                    val range = activePlaybackRange
                    if (range != null) {
                        playbackEnded = true
                        isPlaying = false
                        positionMilliseconds = range.endMilliseconds
                        mainHandler.removeCallbacks(progressTicker)
                        return
                    }
                    val loopStart = loopPlaybackStartMilliseconds
                    if (loopStart != null && snapshot.playWhenReady && !loopRestartPending) {
                        loopRestartPending = true
                        playFromCurrentBackgroundSource(loopStart)
                    } else {
                        playbackEnded = true
                        isPlaying = false
                        positionMilliseconds = durationMilliseconds.takeIf { it > 0L } ?: positionMilliseconds
                        mainHandler.removeCallbacks(progressTicker)
                    }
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
    }

    /**
     * Maps clip-relative positions to absolute ones. With range 10000 to 15000, a reported 3000
     * gives 13000, and a reported 6000 is capped at 15000.
     */
    private fun updateBackgroundProgress(player: Player? = null) {
        backgroundClient?.snapshot(player)?.let { snapshot ->
            if (!isCurrentBackgroundMedia(snapshot.currentMediaId)) {
                return
            }
            val range = activePlaybackRange
            // Clip positions reported by the background player are relative to the clip start.
            positionMilliseconds = if (range == null) {
                snapshot.positionMilliseconds
            } else {
                (range.startMilliseconds + snapshot.positionMilliseconds)
                    .coerceAtMost(range.endMilliseconds)
            }
            // Clip duration is the clip length, so only an unclipped item may replace the stored
            // duration.
            if (range == null && snapshot.durationMilliseconds > 0L) {
                durationMilliseconds = snapshot.durationMilliseconds
            }
        }
    }

    /**
     * A blank candidate id passes. The expected id falls back to mediaId(currentUrl), and when
     * nothing is loaded, any id passes.
     */
    private fun isCurrentBackgroundMedia(candidateId: String): Boolean {
        if (candidateId.isBlank()) return true
        val expectedId = currentBackgroundMediaId.ifBlank {
            currentUrl.takeIf { it.isNotBlank() }?.let(::mediaId).orEmpty()
        }
        return expectedId.isBlank() || candidateId == expectedId
    }

    private fun backgroundSource(
        url: String,
        durationHintMilliseconds: Int,
        playbackRange: AudioContentPlaybackRange? = null,
    ): AppMediaPlaybackSource =
        AppMediaPlaybackSource(
            mediaId = mediaId(url, playbackRange),
            url = url,
            title = mediaTitle,
            subtitle = mediaSubtitle,
            artworkUrl = mediaArtworkUrl,
            durationHintMilliseconds = durationHintMilliseconds.coerceAtLeast(0).toLong(),
            audioContentType = 2,
            clippingStartMilliseconds = playbackRange?.startMilliseconds ?: 0L,
            clippingEndMilliseconds = playbackRange?.endMilliseconds,
            titleResourceId = mediaTitleResourceId,
            subtitleResourceId = mediaSubtitleResourceId,
        )

    /**
     * For a normalized URL U and range 1000 to 5000, the id is audio:U#clip=1000-5000, so each
     * clip of one URL is a distinct item.
     */
    private fun mediaId(url: String, playbackRange: AudioContentPlaybackRange? = null): String =
        if (playbackRange == null) {
            "audio:$url"
        } else {
            "audio:$url#clip=${playbackRange.startMilliseconds}-${playbackRange.endMilliseconds}"
        }

    /**
     * Skipped while unprepared or waiting on a seek. The range end is enforced by this poll, so a
     * clip can run up to one 400 ms tick past its end before it is paused and snapped back to the
     * end.
     */
    private fun updateMediaProgress() {
        val player = mediaPlayer ?: return
        if (!prepared || pendingStartAfterSeek) return
        runCatching {
            positionMilliseconds = player.currentPosition.coerceAtLeast(0).toLong()
            player.duration.takeIf { it > 0 }?.let { durationMilliseconds = it.toLong() }
            activePlaybackRange?.let { range ->
                if (isPlaying && positionMilliseconds >= range.endMilliseconds) {
                    player.pause()
                    isPlaying = false
                    playbackEnded = true
                    positionMilliseconds = range.endMilliseconds
                    mainHandler.removeCallbacks(progressTicker)
                }
            }
        }
    }

    /**
     * Null when the duration is unknown or the call throws, so the hint is kept.
     */
    private fun MediaPlayer.safeDuration(): Long? = runCatching {
        duration.takeIf { it > 0 }?.toLong()
    }.getOrNull()

    /**
     * Removing first guarantees one ticker chain even when this is called repeatedly.
     */
    private fun startTicker() {
        mainHandler.removeCallbacks(progressTicker)
        mainHandler.post(progressTicker)
    }

    /**
     * Records the playback error id, then tears down playback without losing that id.
     */
    private fun handlePlaybackError() {
        errorMessageResId = R.string.media_3d469796206d
        stopKeepingError()
    }

    private fun stopKeepingError() {
        val error = errorMessageResId
        stop()
        errorMessageResId = error
    }

    /**
     * Trims the input and returns blank for empty input. A recognized scheme is returned as is;
     * anything else is joined to the API base with exactly one slash, so both media/a.mp3 and
     * /media/a.mp3 become base/media/a.mp3.
     */
    private fun normalizedAudioUrl(raw: String): String {
        val url = raw.trim()
        if (url.isBlank()) return ""
        if (
            !url.startsWith("http://") &&
            !url.startsWith("https://") &&
            !url.startsWith(AndroidResourceScheme) &&
            !url.startsWith(ContentScheme) &&
            !url.startsWith(FileScheme)
        ) {
            val base = AppConfig.apiBaseUrl.trimEnd('/')
            return base + if (url.startsWith("/")) url else "/$url"
        }
        return url
    }

    private companion object {
        const val ProgressIntervalMilliseconds = 400L
        const val MinPlaybackRate = 0.5f
        const val MaxPlaybackRate = 2f
        const val AndroidResourceScheme = "android.resource://"
        const val ContentScheme = "content://"
        const val FileScheme = "file://"
    }
}
