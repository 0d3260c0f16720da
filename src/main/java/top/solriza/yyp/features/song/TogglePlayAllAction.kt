/*
 * Packs what togglePlayAll needs into a no-argument callback: the state holders, player, coroutine
 * scope, optional session, service, speech URL cache and voice folder. No line or token is bound,
 * so each call passes only captured values, and playback state comes from the holders at call
 * time.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

class TogglePlayAllAction(
    private val detail: MutableState<SongDetail?>,
    private val isPlaying: MutableState<Boolean>,
    private val audioPlayer: SongAudioPlayer,
    private val playbackMode: MutableState<SongPlaybackMode>,
    private val isPlaybackPaused: MutableState<Boolean>,
    private val isPreparing: MutableState<Boolean>,
    private val currentLine: MutableIntState,
    private val currentToken: MutableIntState,
    private val session: AuthSession?,
    private val notice: MutableState<SongDetailNotice?>,
    private val coroutineScope: CoroutineScope,
    private val playbackSession: MutableIntState,
    private val settings: MutableState<SongPlaybackSettings>,
    private val syntheticSpeechUrlCache: MutableMap<String, String>,
    private val service: SongService,
    private val voiceFolder: String
) : () -> Unit {

    /**
     * Positional forwarding in togglePlayAll's parameter order; since many parameters share a
     * state type, keep this order when editing.
     */
    override fun invoke() = togglePlayAll(
        detail,
        isPlaying,
        audioPlayer,
        playbackMode,
        isPlaybackPaused,
        isPreparing,
        currentLine,
        currentToken,
        session,
        notice,
        coroutineScope,
        playbackSession,
        settings,
        syntheticSpeechUrlCache,
        service,
        voiceFolder
    )
}
