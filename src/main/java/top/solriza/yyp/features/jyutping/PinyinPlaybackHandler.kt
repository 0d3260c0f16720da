/*
 * Packs an audio player, a voice folder and the playing-pinyin state into a function object;
 * calling it with a pinyin forwards all four to playPinyin.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class PinyinPlaybackHandler(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val voiceFolder: String,
    private val playingPinyin: MutableState<String>
) : (String) -> Unit {
    override fun invoke(pinyin: String) {
        playPinyin(audioPlayer, voiceFolder, playingPinyin, pinyin)
    }
}
