/*
 * Captures thirteen values for the screen's updateInput helper and exposes them as a function of
 * one String returning Unit. Each call hands over the captured isVip flag, input and result
 * states, error and audio holders, and inline Jyutping objects. The String comes last, in the
 * order the signature string lists.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/**
 * The cache map, both inline Jyutping objects and the player are the same instances on every call.
 * Anything they keep therefore carries over from one call to the next.
 */
private class UpdateInputReference(
    private val isVip: MutableState<Boolean>,
    private val inputText: MutableState<String>,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val primaryResult: MutableState<String?>,
    private val backupResult: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val synthesizingAudioKey: MutableState<String?>,
    private val favoriteSavingIdentifier: MutableState<String?>,
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val playbackGeneration: MutableState<Int>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playingAudioKey: MutableState<String?>
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "updateInput",
    "TranslateScreen\$updateInput(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Landroidx/compose/runtime/MutableState;Ljava/lang/String;)V",
    0
),
    Function1<String, Unit> {
    // p1 is the only value supplied per call. It is passed after all captured fields, just as the
    // signature string ends with a String parameter.
    override fun invoke(p1: String) {
            // The arity 1 given to the constructor counts only p1. The thirteen captured fields
            // are not parameters of the reference.
            `TranslateScreen$updateInput`(
                isVip,
                inputText,
                audioUrlCache,
                primaryResult,
                backupResult,
                errorMessage,
                synthesizingAudioKey,
                favoriteSavingIdentifier,
                inlineJyutpingState,
                inlineJyutpingPlayback,
                playbackGeneration,
                audioPlayer,
                playingAudioKey,
                p1
            )
    }
}
