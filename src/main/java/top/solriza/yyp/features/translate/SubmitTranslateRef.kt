/*
 * Binds submitTranslate into a no-argument callable and adds no logic of its own. It captures
 * twenty-one collaborators: the auth session and login-dialog states; the input, error, busy,
 * primary and backup result states; the favorite-saving identifier; the coroutine scope and audio
 * URL cache; the translation and text-to-Jyutping services; the inline Jyutping state and playback
 * controller; the player with its key and generation states; the direction; and the
 * auto-show-Jyutping flag. Invoking it runs submitTranslate with all of them.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.features.texttojyutping.TextToJyutpingService

/**
 * Field order follows the parameter order of submitTranslate in the descriptor below. Adding or
 * reordering a field means changing the constructor callers, the descriptor and the forwarding
 * call together, since all three are positional.
 */
internal class SubmitTranslateRef(
    private val session: AuthSession,
    private val loginDialogMessageResIdState: MutableState<Int>,
    private val showLoginDialogState: MutableState<Boolean>,
    private val inputTextState: MutableState<String>,
    private val errorMessageState: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val service: TranslateService,
    private val isTranslatingState: MutableState<Boolean>,
    private val primaryResultState: MutableState<String>,
    private val backupResultState: MutableState<String>,
    private val synthesizingAudioKeyState: MutableState<String?>,
    private val favoriteSavingIdentifierState: MutableState<String?>,
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val playbackGenerationState: MutableState<Int>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playingAudioKeyState: MutableState<String?>,
    private val directionState: MutableState<TranslateDirection>,
    private val automaticallyShowsJyutpingState: MutableState<Boolean>,
    private val jyutpingService: TextToJyutpingService
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "submitTranslate",
    "TranslateScreen${'$'}submitTranslate(Ltop/solriza/yyp/core/auth/AuthSession;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Ltop/solriza/yyp/features/translate/TranslateService;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/texttojyutping/TextToJyutpingService;)V",
    0
), Function0<Unit> {
    // The arity 0 above matches this parameterless invoke, which is what lets the object stand
    // wherever a () -> Unit is expected.
    override fun invoke() {
        // MutableState and SnapshotStateMap are passed as holders, so any writes submitTranslate
        // makes to them reach every other reader of those same holders.
        submitTranslate(
            session,
            loginDialogMessageResIdState,
            showLoginDialogState,
            inputTextState,
            errorMessageState,
            coroutineScope,
            audioUrlCache,
            service,
            isTranslatingState,
            primaryResultState,
            backupResultState,
            synthesizingAudioKeyState,
            favoriteSavingIdentifierState,
            inlineJyutpingState,
            inlineJyutpingPlayback,
            playbackGenerationState,
            audioPlayer,
            playingAudioKeyState,
            directionState,
            automaticallyShowsJyutpingState,
            jyutpingService
        )
    }

}
