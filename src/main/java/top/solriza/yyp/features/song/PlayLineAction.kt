/*
 * Bundles the state holders, player, coroutine scope, optional session, service, speech URL cache
 * and voice folder needed to play one lyric line into a no-argument callback. Invoking it reorders
 * these captured values into playLine's parameter order and adds line.row as the last argument, so
 * playLine gets only the line's row, not the line itself. The holders themselves are passed rather
 * than their values, so playLine works with whatever state they hold at call time.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

class PlayLineAction(
    private val line: SongLyricLine,
    private val isPlaying: MutableState<Boolean>,
    private val playbackMode: MutableState<SongPlaybackMode>,
    private val currentLine: MutableIntState,
    private val audioPlayer: SongAudioPlayer,
    private val isPlaybackPaused: MutableState<Boolean>,
    private val isPreparing: MutableState<Boolean>,
    private val currentToken: MutableIntState,
    private val coroutineScope: CoroutineScope,
    private val detail: MutableState<SongDetail?>,
    private val session: AuthSession?,
    private val notice: MutableState<SongDetailNotice?>,
    private val playbackSession: MutableIntState,
    private val settings: MutableState<SongPlaybackSettings>,
    private val syntheticSpeechUrlCache: MutableMap<String, String>,
    private val service: SongService,
    private val voiceFolder: String
) : () -> Unit {

    /**
     * Arguments are positional, and many share the MutableState or MutableIntState type, so a
     * swapped pair would still compile but mix up states.
     */
    override fun invoke() = playLine(
        isPlaying,
        playbackMode,
        currentLine,
        audioPlayer,
        isPlaybackPaused,
        isPreparing,
        currentToken,
        coroutineScope,
        detail,
        session,
        notice,
        playbackSession,
        settings,
        syntheticSpeechUrlCache,
        service,
        voiceFolder,
        line.row
    )
}
