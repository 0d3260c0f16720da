/*
 * Holds the twenty-one values the screen's submitTranslate helper takes and exposes them as a
 * no-argument function. Starting a submission therefore needs nothing at the call site. The values
 * include the auth session, a coroutine scope, the translate and Jyutping services, an audio
 * player, a String-to-String cache map and thirteen MutableState holders. Each invoke passes all
 * twenty-one through unchanged, in the signature string's order.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.features.texttojyutping.TextToJyutpingService

/**
 * The MutableState and SnapshotStateMap objects are shared with whoever built this reference, not
 * copied. Writes the helper makes to them are seen by that caller and by any Compose code reading
 * the same state. Two instances compare equal even when they capture different objects, since no
 * bound receiver is set.
 */
private class SubmitTranslateReference(
    private val session: AuthSession,
    private val loginDialogMessageResId: MutableState<Int?>,
    private val showLoginDialog: MutableState<Boolean>,
    private val inputText: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val service: TranslateService,
    private val isTranslating: MutableState<Boolean>,
    private val primaryResult: MutableState<String?>,
    private val backupResult: MutableState<String?>,
    private val synthesizingAudioKey: MutableState<String?>,
    private val favoriteSavingIdentifier: MutableState<String?>,
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val playbackGeneration: MutableState<Int>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playingAudioKey: MutableState<String?>,
    private val direction: MutableState<TranslateDirection>,
    private val automaticallyShowsJyutping: MutableState<Boolean>,
    private val jyutpingService: TextToJyutpingService
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "submitTranslate",
    "TranslateScreen\$submitTranslate(Ltop/solriza/yyp/core/auth/AuthSession;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Ltop/solriza/yyp/features/translate/TranslateService;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/texttojyutping/TextToJyutpingService;)V",
    0
),
    Function0<Unit> {
    // The parameter types in the signature string, read left to right, must match the argument
    // list of the call below. Changing the helper's parameters means updating the signature
    // string, the fields and this call together. Otherwise reflection on this reference reports a
    // signature that no longer fits.
    override fun invoke() {
            // Argument order follows field declaration order exactly, from session first to
            // jyutpingService last.
            `TranslateScreen$submitTranslate`(
                session,
                loginDialogMessageResId,
                showLoginDialog,
                inputText,
                errorMessage,
                coroutineScope,
                audioUrlCache,
                service,
                isTranslating,
                primaryResult,
                backupResult,
                synthesizingAudioKey,
                favoriteSavingIdentifier,
                inlineJyutpingState,
                inlineJyutpingPlayback,
                playbackGeneration,
                audioPlayer,
                playingAudioKey,
                direction,
                automaticallyShowsJyutping,
                jyutpingService
            )
    }
}
