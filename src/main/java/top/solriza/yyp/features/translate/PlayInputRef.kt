/*
 * Turns playInput into a no-argument callable. It captures everything that function takes: the
 * input text and direction, the shared audio URL cache, a coroutine scope, the error, notice and
 * login-dialog states, the playback settings and VIP flag, the player with its playing and
 * synthesizing keys and generation counter, the auth session and the translation service. Because
 * every input comes from these captured objects, invoke needs no parameters and returns Unit.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/**
 * There are seventeen captured fields, each passed through unchanged. Their order must match the
 * constructor calls that build this object, the descriptor below and the forwarding call, because
 * all three are positional.
 */
internal class PlayInputRef(
    private val inputTextState: MutableState<String>,
    private val directionState: MutableState<TranslateDirection>,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val coroutineScope: CoroutineScope,
    private val errorMessageState: MutableState<String?>,
    private val playbackSettingsState: MutableState<TranslatePlaybackSettings>,
    private val isVipState: MutableState<Boolean>,
    private val playingAudioKeyState: MutableState<String?>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val session: AuthSession,
    private val loginDialogMessageResIdState: MutableState<Int>,
    private val showLoginDialogState: MutableState<Boolean>,
    private val playbackGenerationState: MutableState<Int>,
    private val service: TranslateService,
    private val synthesizingAudioKeyState: MutableState<String?>,
    private val noticeState: MutableState<TranslateNotice?>
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "playInput",
    "TranslateScreen${'$'}playInput(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Ltop/solriza/yyp/core/auth/AuthSession;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateService;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
    0
), Function0<Unit> {
    // Takes no arguments: every value playInput needs is read from the fields, so repeated
    // invocations reuse the same state objects and the same audio URL cache.
    override fun invoke() {
        // The state holders are passed themselves, not their current values, so playInput reads
        // and writes whatever they hold at the moment of the call.
        playInput(
            inputTextState,
            directionState,
            inlineJyutpingPlayback,
            audioUrlCache,
            coroutineScope,
            errorMessageState,
            playbackSettingsState,
            isVipState,
            playingAudioKeyState,
            audioPlayer,
            session,
            loginDialogMessageResIdState,
            showLoginDialogState,
            playbackGenerationState,
            service,
            synthesizingAudioKeyState,
            noticeState
        )
    }

}
