/*
 * Captures the seventeen values the screen's playInput helper takes and exposes them as a
 * no-argument function. Eleven of them are MutableState holders. The others are a String-to-String
 * SnapshotStateMap, the playback controller, a coroutine scope, the audio player, the session and
 * the service. Each invoke forwards all seventeen unchanged.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/**
 * States are held as objects, not values, so the helper sees what they hold when invoke runs. This
 * reference's equality compares name, signature, flags, owner and bound receiver. There is no
 * receiver here, so two PlayInputReference objects compare equal whatever they capture.
 */
private class PlayInputReference(
    private val inputText: MutableState<String>,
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
    private val notice: MutableState<TranslateNotice?>
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "playInput",
    "TranslateScreen\$playInput(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Ltop/solriza/yyp/core/auth/AuthSession;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateService;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
    0
),
    Function0<Unit> {
    // The arity 0 given to the constructor must match this empty parameter list. The signature
    // string must match the argument order below. Changing one means changing the others.
    override fun invoke() {
            // Arguments are passed in field declaration order, from inputText through notice.
            `TranslateScreen$playInput`(
                inputText,
                direction,
                inlineJyutpingPlayback,
                audioUrlCache,
                coroutineScope,
                errorMessage,
                playbackSettings,
                isVip,
                playingAudioKey,
                audioPlayer,
                session,
                loginDialogMessageResId,
                showLoginDialog,
                playbackGeneration,
                service,
                synthesizingAudioKey,
                notice
            )
    }
}
