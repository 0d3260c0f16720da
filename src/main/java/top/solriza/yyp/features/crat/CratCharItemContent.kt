/*
 * Renders one cell of the character grid: for the given index it looks up the entry and compares
 * its id with shared state to work out the active, selected and pinyin-visible flags, then passes
 * them with two remembered action objects to CratCharCard. The constructor takes `MutableState`
 * holders from the enclosing screen, so each composition reads their current values. The actions
 * receive the holders themselves, not snapshots, so what they write lands in the same state every
 * cell reads.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

class CratCharItemContent(
    private val items: List<CratCharEntry>,
    private val displayStyle: RubyTokenDisplayStyle,
    private val pinyinScheme: RubyPinyinScheme,
    private val vocabularySelection: MutableState<CratVocabularySelectionState>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackStartIndex: MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val currentKey: MutableState<String?>,
    private val settings: MutableState<CratPlaybackSettings>,
    private val revealedKeys: MutableState<Set<String>>,
    private val selectionNotice: MutableState<String?>,
    private val playbackError: MutableState<String?>,
    private val isBatchPlaying: MutableState<Boolean>,
    private val playbackJob: MutableState<kotlinx.coroutines.Job?>,
    private val playbackWaiter: MutableState<kotlinx.coroutines.CompletableDeferred<Boolean>?>,
    private val currentIndex: MutableState<Int>,
    private val voiceFolder: String
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // Throws if index is outside items, so the grid's item count must match items.size.
        val entry = items[index]
        val key = entry.id
        // A null currentKey matches no id, so no card is active until playback sets a key.
        val isActive = currentKey.value == key
        val selectionMode = vocabularySelection.value.isActive
        val selected = vocabularySelection.value.contains(key)
        // Pinyin is visible in selection mode, when enabled globally, or once revealed for this entry.
        val showPinyin = vocabularySelection.value.isActive || settings.value.showPinyin || key in revealedKeys.value
        // The action is rebuilt only when one of these keys changes. The state holders left out of
        // the keys (such as selectionNotice or currentKey) are passed as holders, so a reused
        // action still sees their latest values.
        val onPlay = remember(
            vocabularySelection,
            entry,
            audioPlayer,
            playbackStartIndex,
            coroutineScope,
            index,
            voiceFolder
        ) {
            EntryTapAction(
                entry = entry,
                index = index,
                vocabularySelectionState = vocabularySelection,
                selectionNoticeState = selectionNotice,
                coroutineScope = coroutineScope,
                playbackErrorState = playbackError,
                currentKeyState = currentKey,
                isBatchPlayingState = isBatchPlaying,
                audioPlayer = audioPlayer,
                playbackJobState = playbackJob,
                playbackWaiterState = playbackWaiter,
                playbackStartIndexState = playbackStartIndex,
                currentIndexState = currentIndex,
                voiceFolder = voiceFolder
            )
        }
        // Keyed only on scope and entry; settings and revealedKeys are passed as holders, so a
        // reused action still sees the current settings and revealed set.
        val onSecondary = remember(coroutineScope, entry) {
            RevealPinyinAction(
                entry = entry,
                coroutineScope = coroutineScope,
                settingsState = settings,
                revealedKeysState = revealedKeys
            )
        }
        CratCharCard(
            entry = entry,
            isActive = isActive,
            selectionMode = selectionMode,
            selected = selected,
            showPinyin = showPinyin,
            displayStyle = displayStyle,
            pinyinScheme = pinyinScheme,
            onPlay = onPlay,
            onToggleContent = onSecondary
        )
    }
}
