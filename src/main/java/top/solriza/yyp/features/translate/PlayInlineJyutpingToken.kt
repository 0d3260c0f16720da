/*
 * Binds the single-token playback routine to the screen's state and exposes it as a three-argument
 * callback of key, text and token. The captured state is the inline Jyutping state, the playback
 * controller, the direction, the generation counter, the audio-key holders and the speech player.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken

/** Callback that plays a single inline Jyutping token, bound to the screen's state. */
internal class PlayInlineJyutpingToken(
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val direction: MutableState<TranslateDirection>,
    private val playbackGeneration: MutableState<Int>,
    private val synthesizingAudioKey: MutableState<String?>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playingAudioKey: MutableState<String?>
) : (String, String, TextToJyutpingToken) -> Unit {
    /**
     * synthesizingAudioKey and playingAudioKey are both MutableState<String?>, and key and text
     * are both String, so their order here must match the callee exactly.
     */
    override fun invoke(key: String, text: String, token: TextToJyutpingToken) = playInlineJyutpingToken(inlineJyutpingState,inlineJyutpingPlayback,direction,playbackGeneration,synthesizingAudioKey,audioPlayer,playingAudioKey,key,text,token)
}
