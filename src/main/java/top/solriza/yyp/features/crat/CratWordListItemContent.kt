/*
 * Fills one row of a lazy list by passing the indexed CratWordItem and the shared state holders to
 * CratWordCard. It takes the same arguments as the grid version, so a list and a grid over the
 * same items share playback, selection and reveal state. Reading currentKey.value and
 * vocabularySelection.value during composition means this row recomposes when either value
 * changes.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

/**
 * The row's content lambda is kept as an object with its dependencies as fields, so the lazy list
 * can call it for each index.
 */
private class CratWordListItemContent(
    private val items: List<CratWordItem>,
    private val vocabularySelection: MutableState<CratVocabularySelectionState>,
    private val displayStyle: RubyTokenDisplayStyle,
    private val pinyinScheme: RubyPinyinScheme,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackStartIndex: MutableState<Int?>,
    private val coroutineScope: CoroutineScope,
    private val access: CratAccessPolicy,
    private val ttsEnabled: Boolean,
    private val currentKey: MutableState<String?>,
    private val settings: MutableState<CratLearningSettings>,
    private val revealedKeys: MutableState<Set<String>>,
    private val isBatchPlaying: MutableState<Boolean>,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Unit>?>,
    private val playingLexemeId: MutableState<String?>,
    private val playbackError: MutableState<String?>,
    private val currentIndex: MutableState<Int>,
    private val voiceFolder: String,
    private val selectionNotice: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The list's item count has to stay within items.size, because a larger index makes this
        // lookup throw.
        val item = items[index]
        // CratSelectionActiveRef gets the selection value as it stands at this composition. The
        // toggle and notice actions get the holder itself, so they act on the selection state as
        // it is when they are invoked.
        CratWordCard(
            item = item,
            index = index,
            currentKey = currentKey.value,
            selectionMode = vocabularySelection.value.isActive,
            selectionActive = CratSelectionActiveRef(vocabularySelection.value),
            onToggleSelection = CratSelectionToggle(vocabularySelection, settings, revealedKeys),
            displayStyle = displayStyle,
            pinyinScheme = pinyinScheme,
            onPlayClick = CratPlaybackAction(
                coroutineScope = coroutineScope,
                currentKey = currentKey,
                isBatchPlaying = isBatchPlaying,
                audioPlayer = audioPlayer,
                playbackJob = playbackJob,
                playbackWaiter = playbackWaiter,
                playingLexemeId = playingLexemeId,
                playbackError = playbackError,
                playbackStartIndex = playbackStartIndex,
                currentIndex = currentIndex,
                access = access,
                ttsEnabled = ttsEnabled,
                settings = settings,
                voiceFolder = voiceFolder,
            ),
            onSelectionDenied = CratSelectionNoticeAction(selectionNotice, vocabularySelection),
            onRevealClick = CratRevealAction(coroutineScope, settings, revealedKeys),
        )
    }
}
