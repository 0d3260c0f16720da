/*
 * Draws one grid cell per index by looking up its CratWordItem and handing it to CratWordCard. The
 * shared MutableState holders are passed through unchanged, so every card and its actions read and
 * write the same selection, reveal and playback state. Only currentKey and vocabularySelection are
 * read through .value here. Because that read happens during composition, a change to either one
 * recomposes the cell.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

/**
 * The grid's per-item lambda is bundled as one object, so it carries everything that CratWordCard
 * and its actions need as constructor fields.
 */
private class CratWordGridItemContent(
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
) : @Composable LazyGridItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The grid's item count must not exceed items.size, or this lookup throws
        // IndexOutOfBoundsException.
        val item = items[index]
        // Each recomposition builds new action objects. They all wrap the same holders, so a play
        // or reveal on one card changes state that every other card sees.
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
