/*
 * Plays remote speech audio through one of two paths: a background media client when a context is
 * supplied, or a fresh MediaPlayer per call that streams the URL and starts once prepared. Both
 * paths report back through callbacks, where the state callback takes (playing, loading) flags.
 * Most callbacks go through dispatch so they reach the main thread. The fields currentMediaId and
 * handledEndedMediaId filter background player events down to the current item and report its end
 * once. Each play call stops the previous playback first, and release() additionally frees the
 * background client.
 */
package top.solriza.yyp.core.media

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Android 原生流式播放器：通过 MediaPlayer 直接播放网络音频 URL。
 *
 * 有上下文时复用 Media3 后台播放入口，让远端语音也能进入系统媒体中心；
 * 无上下文时保持原有 MediaPlayer 兜底链路。
 */
class RemoteSpeechAudioPlayer(
    context: Context? = null,
    private val onPlaybackEnded: () -> Unit,
    private val onPlaybackError: (String) -> Unit,
    private val playbackErrorMessage: String? = null,
    private val onPlaybackStateChanged: (Boolean, Boolean) -> Unit = { _, _ -> }
) {
    private var mediaPlayer: MediaPlayer? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    // Null when no context is given; play(source) then falls back to play(url), and stop and
    // release skip it.
    private val backgroundClient = context?.applicationContext?.let { appContext ->
        AppMediaPlaybackClient(
            context = appContext,
            onPlayerChanged = ::handleBackgroundPlayerChanged,
            onPlayerError = ::handleBackgroundPlayerError
        )
    }
    // Id of the background item in progress, or empty when idle, so events about any other item
    // are ignored.
    private var currentMediaId: String = ""
    // Id whose end has already been reported, so repeated ENDED snapshots trigger onPlaybackEnded
    // only once.
    private var handledEndedMediaId: String = ""

    /**
     * 开始播放指定 URL 的音频。
     * @param url 音频的 HTTP/HTTPS URL
     * @return 是否成功发起播放请求
     */
    fun play(url: String): Boolean {
        stop() // 清理旧的 MediaPlayer

        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH) // 标记为语音内容
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )

            // 异步准备完成时自动开始播放（流式核心）
            player.setOnPreparedListener { mp ->
                dispatch { onPlaybackStateChanged(true, false) }
                mp.start()
            }

            // 播放完成回调，通知上层更新 UI 状态
            player.setOnCompletionListener {
                // Releases this player before reporting the end, so a play() started from the
                // callback begins with no stale player.
                stop()
                dispatch { onPlaybackEnded() }
            }

            // 错误处理，防止沉默失败
            player.setOnErrorListener { _, _, _ ->
                stop()
                dispatch { onPlaybackError(playbackErrorMessage ?: AppStrings.get(R.string.locale_3d469796206d)) }
                true // 返回 true 表示已处理错误
            }

            // 设置数据源并异步准备（流式打开）
            player.setDataSource(url)

            // 已交给 Android 播放内核接管，立即通知上层进入播放/加载状态。
            dispatch { onPlaybackStateChanged(true, true) }
            // Returns immediately; the prepared listener later reports (true, false) and starts
            // playback, so the caller sees loading first, then playing.
            player.prepareAsync()
            return true
        } catch (e: Exception) {
            stop()
            // Invoked directly instead of through dispatch, so it runs on the caller's thread.
            onPlaybackError(playbackErrorMessage ?: AppStrings.get(R.string.locale_3d469796206d))
            return false
        }
    }

    fun play(source: AppMediaPlaybackSource): Boolean {
        val backgroundPlayer = backgroundClient ?: return play(source.url)
        if (source.url.isBlank()) return false
        stop()
        // Example: a blank mediaId and a URL whose hashCode is 42 give "remote-speech-42", so the
        // same URL maps to the same id on every call.
        val stableMediaId = source.mediaId.takeIf { it.isNotBlank() }
            ?: "remote-speech-${source.url.hashCode()}"
        currentMediaId = stableMediaId
        handledEndedMediaId = ""
        backgroundPlayer.prepare(
            source = source.copy(mediaId = stableMediaId),
            autoPlay = true
        )
        dispatch { onPlaybackStateChanged(true, true) }
        return true
    }

    /** 停止播放并释放资源 */
    fun stop() {
        // Listeners are detached before release so that no late prepare, completion or error
        // callback reaches a released player.
        mediaPlayer?.apply {
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
            // isPlaying and stop can throw in some MediaPlayer states; wrapping them keeps release
            // reachable.
            runCatching {
                if (isPlaying) {
                    stop()
                }
            }
            release()
        }
        mediaPlayer = null
        currentMediaId = ""
        handledEndedMediaId = ""
        backgroundClient?.stop()
        dispatch { onPlaybackStateChanged(false, false) }
    }

    fun release() {
        stop()
        backgroundClient?.release()
    }

    internal fun handleBackgroundPlayerChanged(player: Player) {
        val snapshot = backgroundClient?.snapshot(player) ?: return
        if (snapshot.currentMediaId != currentMediaId) return
        dispatch {
            // Example: with playWhenReady true, isPlaying false and state buffering, the result is
            // (false, true); once audio plays it is (true, false); at ENDED it is (false, false).
            onPlaybackStateChanged(
                snapshot.isPlaying,
                snapshot.playWhenReady && !snapshot.isPlaying && snapshot.playbackState != Player.STATE_ENDED
            )
        }
        if (
            snapshot.playbackState == Player.STATE_ENDED &&
            handledEndedMediaId != snapshot.currentMediaId
        ) {
            // The id is recorded first; stop() then clears currentMediaId, so later snapshots for
            // this item return at the id check.
            handledEndedMediaId = snapshot.currentMediaId
            stop()
            dispatch { onPlaybackEnded() }
        }
    }

    internal fun handleBackgroundPlayerError(error: PlaybackException) {
        stop()
        dispatch {
            onPlaybackError(playbackErrorMessage ?: AppStrings.get(R.string.locale_3d469796206d))
        }
    }

    private fun dispatch(action: () -> Unit) {
        // Runs inline on the main thread and otherwise posts to the main looper, which keeps
        // posted callbacks in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post(action)
        }
    }
}
