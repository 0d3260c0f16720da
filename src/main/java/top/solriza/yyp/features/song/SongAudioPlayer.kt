/*
 * Plays a single word's audio or any URL through one remote speech sequence player, suspending
 * until playback finishes and returning its Boolean result. playPinyin reduces raw pinyin to its
 * first token, builds a word audio URL from it and a voice folder, and hands off to playUrl.
 * playUrl trims the URL and optionally attaches a now-playing source. pause, resume, stop and
 * release forward to the same player.
 */
package top.solriza.yyp.features.song

import android.content.Context
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer
import top.solriza.yyp.core.ruby.RubyTokenData

class SongAudioPlayer(context: Context? = null) {
    /**
     * The item, end and error callbacks do nothing, so callers learn the outcome only from the
     * Boolean that playOneAndWait returns.
     */
    private val player = RemoteSpeechSequencePlayer(
        context = context?.applicationContext,
        onItemChanged = {},
        onPlaybackEnded = {},
        onPlaybackError = {}
    )

    suspend fun playPinyin(
        rawPinyin: String,
        voiceFolder: String,
        nowPlayingSource: AppMediaPlaybackSource? = null
    ): Boolean {
        val primaryPinyin = primaryPinyin(rawPinyin)
        // When no first token can be extracted, this returns false before any URL is built or the
        // player is touched.
        if (primaryPinyin.isBlank()) return false
        return playUrl(AppConfig.wordAudioUrl(primaryPinyin, voiceFolder), nowPlayingSource)
    }

    suspend fun playUrl(
        url: String,
        nowPlayingSource: AppMediaPlaybackSource? = null
    ): Boolean {
        val normalizedUrl = url.trim()
        if (normalizedUrl.isEmpty()) return false
        // A given source is copied with the trimmed URL, so its other fields are kept. Without a
        // source, the bare URL is played.
        return nowPlayingSource?.let { player.playOneAndWait(it.copy(url = normalizedUrl)) }
            ?: player.playOneAndWait(normalizedUrl)
    }

    fun pause() {
        player.pause()
    }

    fun resume() {
        player.resume()
    }

    fun stop() {
        player.stop()
    }

    fun release() {
        player.release()
    }

    // First pronunciation token of the first alternative group.
    private fun primaryPinyin(rawPinyin: String): String {
        return RubyTokenData.splitAlternativeGroups(rawPinyin.trim())
            .firstOrNull()
            .orEmpty()
            .let(RubyTokenData::splitPronunciationTokens)
            .firstOrNull()
            .orEmpty()
    }
}
