/*
 * Packages the screen's playResult action as a String-to-Unit function holding all sixteen pieces
 * of state and services it needs, so UI code can trigger playback with only the text. The captured
 * values are Compose MutableState holders, a snapshot map of audio URLs, a coroutine scope, the
 * audio player, the inline Jyutping controller, the auth session and the translate service.
 * Because these are shared object references, any write to them during a call is seen by every
 * other holder of the same objects. The reference metadata lists the sixteen parameter types in
 * order, followed by the String text.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/** Reference to the screen's play-result action, capturing its state. */
internal class PlayResultFunction(
    private val direction: MutableState<TranslateDirection>,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val coroutineScope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val playbackSettings: MutableState<TranslatePlaybackSettings?>,
    private val isVip: MutableState<Boolean>,
    private val playingAudioKey: MutableState<String?>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val session: AuthSession,
    private val loginDialogMessageResId: MutableState<Int?>,
    private val showLoginDialog: MutableState<Boolean>,
    private val playbackGeneration: MutableState<Int>,
    private val service: TranslateService,
    private val synthesizingAudioKey: MutableState<String?>,
    private val notice: MutableState<TranslateNotice?>,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "playResult",
    "TranslateScreen\$playResult(Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Ltop/solriza/yyp/core/auth/AuthSession;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateService;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ljava/lang/String;)V",
    0,
),
    Function1<String, Unit> {
    // Every call reuses the same captured objects, so repeated presses share state such as
    // playbackGeneration and the audio URL cache rather than starting fresh.
    override fun invoke(p1: String) {
        // The arguments are passed by name in the same order as the JVM signature above, with the
        // caller's text last as text.
        playResult(
            direction = direction,
            inlineJyutpingPlayback = inlineJyutpingPlayback,
            audioUrlCache = audioUrlCache,
            coroutineScope = coroutineScope,
            errorMessage = errorMessage,
            playbackSettings = playbackSettings,
            isVip = isVip,
            playingAudioKey = playingAudioKey,
            audioPlayer = audioPlayer,
            session = session,
            loginDialogMessageResId = loginDialogMessageResId,
            showLoginDialog = showLoginDialog,
            playbackGeneration = playbackGeneration,
            service = service,
            synthesizingAudioKey = synthesizingAudioKey,
            notice = notice,
            text = p1,
        )
    }
}
