/*
 * Plays check-in audio clips and mirrors their progress in Compose state that the UI reads. Remote
 * Original and Slow clips go through the shared background playback client when a context was
 * given; every other clip uses a local MediaPlayer. toggle is the entry point: it resolves the
 * URL, then either pauses or resumes the clip already loaded, or tears everything down and
 * installs a new player. Shared flags hold play and seek requests made before preparation
 * finishes, a main-thread ticker polls position while playback is active, and stop resets every
 * field so the next install starts clean.
 */
package top.solriza.yyp.features.checkin

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import java.io.File
import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackClient
import top.solriza.yyp.core.media.AppMediaPlaybackSource

/**
 * The context is optional; without it backgroundClient is null and every clip is played by
 * MediaPlayer.
 */
class CheckinAudioPlaybackController(context: Context? = null) {
    /**
     * Together with currentDataSource and activeSubmissionUuid, this decides whether toggle
     * resumes the loaded clip or installs a new one; it is None after stop.
     */
    var source by mutableStateOf(CheckinPlaybackSource.None)
        private set

    var activeSubmissionUuid by mutableStateOf("")
        private set

    var isPlaying by mutableStateOf(false)
        private set

    var isPaused by mutableStateOf(false)
        private set

    var isPreparing by mutableStateOf(false)
        private set

    var positionMilliseconds by mutableStateOf(0L)
        private set

    var durationMilliseconds by mutableStateOf(0L)
        private set

    /**
     * Kept as a resource id so errorMessage is looked up through AppStrings when read; null reads
     * as an empty string.
     */
    private var errorMessageResId by mutableStateOf<Int?>(null)
    val errorMessage: String
        get() = errorMessageResId?.let(AppStrings::get).orEmpty()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created only when a Context was supplied; its callbacks are ignored unless
     * usesBackgroundPlayer is set.
     */
    private val backgroundClient = context
        ?.applicationContext
        ?.let { appContext ->
            AppMediaPlaybackClient(
                context = appContext,
                onPlayerChanged = ::handleBackgroundPlayerChanged,
                onPlayerError = ::handleBackgroundPlayerError
            )
        }
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Resolved URL or path of the loaded clip; empty when nothing is loaded.
     */
    private var currentDataSource = ""
    /**
     * Id handed to the background client; snapshots reporting any other id are ignored.
     */
    private var currentMediaId = ""
    private var usesBackgroundPlayer = false
    private var prepared = false
    private var ended = false
    /**
     * Set when play is requested before preparation; the prepared listener consumes and clears it.
     */
    private var pendingAutoPlay = false
    /**
     * Position to apply once the player is prepared; null means start from zero.
     */
    private var pendingSeekMilliseconds: Long? = null
    /**
     * Extra plays left after the current one, so a repeatCount of 3 stores 2.
     */
    private var repeatRemaining = 0

    fun toggle(
        source: CheckinPlaybackSource,
        rawUrl: String,
        durationHintMilliseconds: Int = 0,
        submissionUuid: String = "",
        repeatCount: Int = 1,
        nowPlayingTitle: String = "",
        nowPlayingSubtitle: String = "",
        artworkUrl: String = ""
    ) {
        // A blank result means nothing is playable, so a source-specific error is set and the
        // current playback is left untouched.
        val dataSource = normalizeDataSource(rawUrl)
        if (dataSource.isBlank()) {
            errorMessageResId = when (source) {
                CheckinPlaybackSource.Recording -> R.string.media_b1735030d814
                CheckinPlaybackSource.Submission -> R.string.media_f1c4eb67119b
                CheckinPlaybackSource.Slow -> R.string.media_d2e3da562876
                else -> R.string.media_cfaa1c0bcbec
            }
            return
        }
        errorMessageResId = null
        // The clip counts as the same only if source, resolved URL and submission UUID all match
        // and a player exists; the same URL under another submission reinstalls the player from
        // zero.
        if (this.source == source && currentDataSource == dataSource && activeSubmissionUuid == submissionUuid && hasActivePlayback()) {
            if (isPlaying) pause() else {
                // After a natural end, rewind so that resuming replays the clip instead of
                // completing at once.
                if (ended) seekTo(0L)
                startPreparedOrPending()
            }
            return
        }
        installPlayer(
            dataSource = dataSource,
            source = source,
            durationHintMilliseconds = durationHintMilliseconds,
            autoPlay = true,
            startMilliseconds = 0L,
            submissionUuid = submissionUuid,
            repeatCount = repeatCount,
            nowPlayingTitle = nowPlayingTitle,
            nowPlayingSubtitle = nowPlayingSubtitle,
            artworkUrl = artworkUrl
        )
    }

    /**
     * Clamps the target position; with an unknown duration of 0 the upper bound is the request
     * itself, so only negatives change: -5 becomes 0, and 9000 with a 4000 ms duration becomes
     * 4000.
     */
    fun seekTo(milliseconds: Long) {
        val maxMilliseconds = durationMilliseconds.takeIf { it > 0L } ?: milliseconds.coerceAtLeast(0L)
        val nextPosition = milliseconds.coerceIn(0L, maxMilliseconds)
        positionMilliseconds = nextPosition
        // Clearing ended lets the end-of-clip handling run again when playback next reaches the
        // end.
        ended = false
        if (usesBackgroundPlayer) {
            backgroundClient?.seekTo(nextPosition)
            return
        }
        val player = mediaPlayer
        // MediaPlayer cannot seek before it is prepared, so the position is queued for the
        // prepared listener.
        if (player != null && prepared) {
            runCatching { player.seekTo(nextPosition.toInt()) }
        } else {
            pendingSeekMilliseconds = nextPosition
        }
    }

    /**
     * Both branches clear pendingAutoPlay, so a pause issued during preparation keeps the prepared
     * listener from starting playback.
     */
    fun pause() {
        if (usesBackgroundPlayer) {
            backgroundClient?.pause()
            isPlaying = false
            isPaused = true
            isPreparing = false
            pendingAutoPlay = false
            mainHandler.removeCallbacks(progressTicker)
            return
        }
        // MediaPlayer throws IllegalStateException when isPlaying or pause is called in an invalid
        // state, hence runCatching.
        runCatching {
            val player = mediaPlayer
            if (player?.isPlaying == true) player.pause()
        }
        isPlaying = false
        isPaused = true
        isPreparing = false
        pendingAutoPlay = false
        mainHandler.removeCallbacks(progressTicker)
    }

    /**
     * Error paths set errorMessageResId first and then call stop(keepError = true), so the message
     * survives the reset.
     */
    fun stop(keepError: Boolean = false) {
        val previousError = errorMessageResId
        mainHandler.removeCallbacks(progressTicker)
        // Listeners are detached before release so that late callbacks from the old player cannot
        // change state that belongs to the next clip.
        mediaPlayer?.apply {
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
            runCatching {
                if (isPlaying) stop()
            }
            release()
        }
        mediaPlayer = null
        // The background client is stopped on every call, whichever path was in use.
        backgroundClient?.stop()
        currentDataSource = ""
        currentMediaId = ""
        handledEndedMediaId = ""
        usesBackgroundPlayer = false
        prepared = false
        ended = false
        pendingAutoPlay = false
        pendingSeekMilliseconds = null
        repeatRemaining = 0
        source = CheckinPlaybackSource.None
        activeSubmissionUuid = ""
        isPlaying = false
        isPaused = false
        isPreparing = false
        positionMilliseconds = 0L
        durationMilliseconds = 0L
        if (!keepError) {
            errorMessageResId = null
        } else {
            errorMessageResId = previousError
        }
    }

    /**
     * Unlike stop, this also releases the background client; call it when the owner is done.
     */
    fun release() {
        stop()
        backgroundClient?.release()
    }

    private fun installPlayer(
        dataSource: String,
        source: CheckinPlaybackSource,
        durationHintMilliseconds: Int,
        autoPlay: Boolean,
        startMilliseconds: Long,
        submissionUuid: String,
        repeatCount: Int,
        nowPlayingTitle: String,
        nowPlayingSubtitle: String,
        artworkUrl: String
    ) {
        // Clears the previous player and flags first, so everything below starts from a reset
        // state.
        stop()
        currentDataSource = dataSource
        this.source = source
        activeSubmissionUuid = submissionUuid
        // The hint is shown until the player reports a real duration.
        durationMilliseconds = durationHintMilliseconds.coerceAtLeast(0).toLong()
        pendingAutoPlay = autoPlay
        // A start position of 0 or less is treated as no pending seek.
        pendingSeekMilliseconds = startMilliseconds.coerceAtLeast(0L).takeIf { it > 0L }
        // repeatCount is the total number of plays: 1 or less gives 0 repeats, 3 gives 2.
        repeatRemaining = (repeatCount.coerceAtLeast(1) - 1).takeIf { it > 0 } ?: 0
        isPreparing = true
        // On this path no MediaPlayer is created, so mediaPlayer stays null.
        if (shouldUseBackgroundPlayer(source, dataSource)) {
            installBackgroundPlayer(
                dataSource = dataSource,
                source = source,
                durationHintMilliseconds = durationHintMilliseconds,
                autoPlay = autoPlay,
                startMilliseconds = startMilliseconds,
                nowPlayingTitle = nowPlayingTitle,
                nowPlayingSubtitle = nowPlayingSubtitle,
                artworkUrl = artworkUrl
            )
            return
        }
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            // Applies the queued seek before the queued autoplay, so playback begins at the
            // requested position.
            player.setOnPreparedListener {
                prepared = true
                isPreparing = false
                // The duration can be non-positive for some streams; only a positive value
                // replaces the hint.
                val safeDuration = runCatching { it.duration }.getOrDefault(0)
                if (safeDuration > 0) {
                    durationMilliseconds = safeDuration.toLong()
                }
                pendingSeekMilliseconds?.let { seek ->
                    runCatching { it.seekTo(seek.toInt()) }
                    positionMilliseconds = seek
                }
                pendingSeekMilliseconds = null
                if (pendingAutoPlay) {
                    runCatching { it.start() }
                    isPlaying = true
                    isPaused = false
                    startTicker()
                }
                pendingAutoPlay = false
            }
            // With repeats left, the player rewinds and restarts while the counter counts down;
            // repeatCount 2 plays twice before marking the clip ended.
            player.setOnCompletionListener {
                if (repeatRemaining > 0) {
                    repeatRemaining -= 1
                    positionMilliseconds = 0L
                    ended = false
                    runCatching {
                        it.seekTo(0)
                        it.start()
                        isPlaying = true
                        isPaused = false
                        startTicker()
                    }.onFailure {
                        errorMessageResId = R.string.media_3d469796206d
                        stop(keepError = true)
                    }
                } else {
                    ended = true
                    isPlaying = false
                    isPaused = false
                    isPreparing = false
                    // Snaps the position to the full duration so that progress reads as complete.
                    positionMilliseconds = durationMilliseconds.takeIf { it > 0L } ?: positionMilliseconds
                    mainHandler.removeCallbacks(progressTicker)
                }
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener { _, _, _ ->
                errorMessageResId = R.string.media_3d469796206d
                stop(keepError = true)
                true
            }
            player.setDataSource(dataSource)
            player.prepareAsync()
            // The ticker starts before preparation; updateProgress skips unprepared players, while
            // ticks keep rescheduling because mediaPlayer is set.
            startTicker()
        } catch (e: Exception) {
            errorMessageResId = R.string.media_3d469796206d
            stop(keepError = true)
        }
    }

    /**
     * Resumes the loaded clip; an unprepared local player only records the request.
     */
    private fun startPreparedOrPending() {
        if (usesBackgroundPlayer) {
            if (ended) seekTo(0L)
            backgroundClient?.play()
            isPlaying = true
            isPaused = false
            isPreparing = false
            ended = false
            startTicker()
            return
        }
        val player = mediaPlayer ?: return
        // Playback is deferred through pendingAutoPlay, and the prepared listener starts it.
        if (!prepared) {
            pendingAutoPlay = true
            isPreparing = true
            return
        }
        runCatching {
            player.start()
            isPlaying = true
            isPaused = false
            isPreparing = false
            ended = false
            startTicker()
        }.onFailure {
            errorMessageResId = R.string.media_3d469796206d
            stop(keepError = true)
        }
    }

    /**
     * Reschedules itself every ProgressIntervalMilliseconds while hasActivePlayback is true;
     * pause, stop and end-of-clip remove it.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            updateProgress()
            if (hasActivePlayback()) {
                mainHandler.postDelayed(this, ProgressIntervalMilliseconds)
            }
        }
    }

    /**
     * Media id whose ENDED state was already processed; it is cleared as soon as the state leaves
     * ENDED.
     */
    private var handledEndedMediaId = ""

    /**
     * The background path reads from the client; the local path reads only once prepared, with
     * failures swallowed.
     */
    private fun updateProgress() {
        if (usesBackgroundPlayer) {
            backgroundClient?.let { client ->
                positionMilliseconds = client.currentPosition
                client.duration.takeIf { it > 0L }?.let { durationMilliseconds = it }
            }
            return
        }
        val player = mediaPlayer ?: return
        if (!prepared) return
        runCatching {
            positionMilliseconds = player.currentPosition.coerceAtLeast(0).toLong()
            val safeDuration = player.duration
            if (safeDuration > 0) durationMilliseconds = safeDuration.toLong()
        }
    }

    /**
     * Removing before posting keeps repeated calls from running parallel tickers.
     */
    private fun startTicker() {
        mainHandler.removeCallbacks(progressTicker)
        mainHandler.post(progressTicker)
    }

    private fun installBackgroundPlayer(
        dataSource: String,
        source: CheckinPlaybackSource,
        durationHintMilliseconds: Int,
        autoPlay: Boolean,
        startMilliseconds: Long,
        nowPlayingTitle: String,
        nowPlayingSubtitle: String,
        artworkUrl: String
    ) {
        val client = backgroundClient ?: return
        usesBackgroundPlayer = true
        // Built from the source name and the URL's hashCode, so reloading the same clip gives the
        // same id, and snapshots of other items are filtered by it.
        currentMediaId = "checkin-${source.name.lowercase(Locale.ROOT)}-${dataSource.hashCode()}"
        handledEndedMediaId = ""
        prepared = false
        // Fallback title resource, chosen by whether the source is Slow.
        val defaultTitleResId = if (source == CheckinPlaybackSource.Slow) R.string.media_553c740c6936 else R.string.media_a32771e9d3dd
        client.prepare(
            source = AppMediaPlaybackSource(
                mediaId = currentMediaId,
                url = dataSource,
                title = nowPlayingTitle,
                subtitle = nowPlayingSubtitle,
                artworkUrl = artworkUrl,
                durationHintMilliseconds = durationHintMilliseconds.coerceAtLeast(0).toLong(),
                audioContentType = 1,
                // The resource title is only used when no explicit title was given; 0 means none.
                titleResourceId = if (nowPlayingTitle.isBlank()) defaultTitleResId else 0
            ),
            startMilliseconds = startMilliseconds,
            autoPlay = autoPlay
        )
        startTicker()
    }

    /**
     * Maps each background player snapshot for the current item onto this controller's state.
     */
    private fun handleBackgroundPlayerChanged(player: Player) {
        if (!usesBackgroundPlayer) return
        val client = backgroundClient ?: return
        val snapshot = client.snapshot(player) ?: return
        if (snapshot.currentMediaId != currentMediaId) return
        // Both READY and ENDED count as prepared, so resuming after an end takes the prepared
        // path.
        prepared = snapshot.playbackState == Player.STATE_READY || snapshot.playbackState == Player.STATE_ENDED
        positionMilliseconds = snapshot.positionMilliseconds
        if (snapshot.durationMilliseconds > 0L) {
            durationMilliseconds = snapshot.durationMilliseconds
        }
        // Preparing means playback is wanted but not yet running, as while buffering.
        isPreparing = snapshot.playWhenReady && !snapshot.isPlaying && snapshot.playbackState != Player.STATE_ENDED
        if (snapshot.playbackState != Player.STATE_ENDED) {
            handledEndedMediaId = ""
        }
        // Mirrors the completion listener; ended and handledEndedMediaId keep repeated ENDED
        // callbacks from acting more than once.
        if (snapshot.playbackState == Player.STATE_ENDED && !ended) {
            // Handle each end of the current item only once.
            if (handledEndedMediaId != snapshot.currentMediaId) {
                handledEndedMediaId = snapshot.currentMediaId
                if (repeatRemaining > 0) {
                    repeatRemaining -= 1
                    positionMilliseconds = 0L
                    ended = false
                    // Starts another repeat on the same item, rewinding to the start.
                    client.seekTo(0L)
                    client.play()
                    isPlaying = true
                    isPaused = false
                    isPreparing = false
                    startTicker()
                    return
                }
                ended = true
                isPlaying = false
                isPaused = false
                isPreparing = false
                positionMilliseconds = durationMilliseconds.takeIf { it > 0L } ?: positionMilliseconds
                mainHandler.removeCallbacks(progressTicker)
            }
            return
        }
        isPlaying = snapshot.isPlaying
        // Reported as paused only when a clip is loaded and ready, not buffering and not ended.
        isPaused = !snapshot.isPlaying && prepared && !isPreparing && !ended && currentDataSource.isNotBlank()
        if (snapshot.isPlaying) startTicker()
    }

    /**
     * Background errors are ignored while the local player is in use.
     */
    private fun handleBackgroundPlayerError(error: PlaybackException) {
        if (!usesBackgroundPlayer) return
        errorMessageResId = R.string.media_3d469796206d
        stop(keepError = true)
    }

    /**
     * True for a local player even while it is still preparing.
     */
    private fun hasActivePlayback(): Boolean {
        return mediaPlayer != null || (usesBackgroundPlayer && currentMediaId.isNotBlank())
    }

    /**
     * Only remote Original and Slow clips use the background client; Recording, Submission and
     * local files always use MediaPlayer.
     */
    private fun shouldUseBackgroundPlayer(source: CheckinPlaybackSource, dataSource: String): Boolean {
        return backgroundClient != null &&
            (source == CheckinPlaybackSource.Original || source == CheckinPlaybackSource.Slow) &&
            (dataSource.startsWith("http://") || dataSource.startsWith("https://"))
    }

    // Relative paths that are not local files are resolved against the API base URL.
    private fun normalizeDataSource(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.isBlank()) return ""
        return when {
            trimmed.startsWith("http://") || trimmed.startsWith("https://") -> trimmed
            trimmed.startsWith("file://") -> trimmed.removePrefix("file://")
            // Checked before the "/" rule so absolute local paths are not sent to the server.
            File(trimmed).exists() -> trimmed
            trimmed.startsWith("/") -> "${AppConfig.apiBaseUrl.trimEnd('/')}$trimmed"
            else -> "${AppConfig.apiBaseUrl.trimEnd('/')}/$trimmed"
        }
    }

    private companion object {
        /**
         * Poll interval of the progress ticker.
         */
        const val ProgressIntervalMilliseconds = 250L
    }
}
