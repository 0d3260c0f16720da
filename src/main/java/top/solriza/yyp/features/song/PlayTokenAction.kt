/*
 * Binds the state holders, player, coroutine scope, optional session, service, speech URL cache
 * and voice folder to playToken, leaving only the tapped token to be supplied. The class is itself
 * a function from SongLyricToken to Unit, so it can be passed wherever such a token callback is
 * expected. Each call forwards the captured values in playToken's parameter order and appends the
 * token.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

class PlayTokenAction(
    private val coroutineScope: CoroutineScope,
    private val detail: MutableState<SongDetail?>,
    private val session: AuthSession?,
    private val notice: MutableState<SongDetailNotice?>,
    private val audioPlayer: SongAudioPlayer,
    private val playbackSession: MutableIntState,
    private val isPlaying: MutableState<Boolean>,
    private val isPlaybackPaused: MutableState<Boolean>,
    private val isPreparing: MutableState<Boolean>,
    private val playbackMode: MutableState<SongPlaybackMode>,
    private val currentLine: MutableIntState,
    private val currentToken: MutableIntState,
    private val settings: MutableState<SongPlaybackSettings>,
    private val syntheticSpeechUrlCache: MutableMap<String, String>,
    private val service: SongService,
    private val voiceFolder: String
) : (SongLyricToken) -> Unit {

    /**
     * Order matters here because many parameters share a type, so a swapped pair would compile
     * silently; the token goes last.
     */
    override fun invoke(token: SongLyricToken) = playToken(
        coroutineScope,
        detail,
        session,
        notice,
        audioPlayer,
        playbackSession,
        isPlaying,
        isPlaybackPaused,
        isPreparing,
        playbackMode,
        currentLine,
        currentToken,
        settings,
        syntheticSpeechUrlCache,
        service,
        voiceFolder,
        token
    )
}
