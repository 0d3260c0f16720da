/*
 * Adapts updateInput into a one-argument callable taking the new input text, so a caller that
 * produces only a string can pass it straight through. Thirteen captured objects go along with it:
 * the VIP flag, the input and both result states, the error, synthesizing-key and favorite-saving
 * states, the audio URL cache, the inline Jyutping state and playback controller, the generation
 * counter, the player and the playing key. updateInput receives all of them together with the
 * text.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/**
 * Arity 1 matches invoke. The descriptor ends in a String parameter because the text is the
 * target's last parameter, after the thirteen captured ones.
 */
internal class UpdateInputRef(
    private val isVipState: MutableState<Boolean>,
    private val inputTextState: MutableState<String>,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val primaryResultState: MutableState<String>,
    private val backupResultState: MutableState<String>,
    private val errorMessageState: MutableState<String?>,
    private val synthesizingAudioKeyState: MutableState<String?>,
    private val favoriteSavingIdentifierState: MutableState<String?>,
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val playbackGenerationState: MutableState<Int>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playingAudioKeyState: MutableState<String?>
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "updateInput",
    "TranslateScreen${'$'}updateInput(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Landroidx/compose/runtime/MutableState;Ljava/lang/String;)V",
    0
), Function1<String, Unit> {
    // The text is neither trimmed nor compared here; it is forwarded last, exactly as received,
    // after the captured holders.
    override fun invoke(text: String) {
        updateInput(
            isVipState,
            inputTextState,
            audioUrlCache,
            primaryResultState,
            backupResultState,
            errorMessageState,
            synthesizingAudioKeyState,
            favoriteSavingIdentifierState,
            inlineJyutpingState,
            inlineJyutpingPlayback,
            playbackGenerationState,
            audioPlayer,
            playingAudioKeyState,
            text
        )
    }

}
