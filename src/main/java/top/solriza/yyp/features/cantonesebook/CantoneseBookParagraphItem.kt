/*
 * Renders one paragraph of the book detail list as a column of subtitle cards, one per sentence,
 * and, when read-after is on, the read-after controls below them. Every handler is built from the
 * same controllers and mutable state holders given to the constructor. Sentence taps end in
 * playFrom and then playFromParagraph. The read-after buttons go through separate action objects
 * that receive the same holders, so both paths share one playback, recording and selection state.
 */
package top.solriza.yyp.features.cantonesebook

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.features.audio.AudioContentPlaybackController
import top.solriza.yyp.features.audio.AudioSubtitleParagraphCard
import top.solriza.yyp.features.audio.AudioSubtitlePreferences

/** Content of one paragraph item in the book detail list: its sentences followed by the read-after controls. */
internal class CantoneseBookParagraphItem(
    private val items: List<CantoneseBookParagraph>,
    private val paragraphStartIndexes: Map<Int, Int>,
    private val safeDetail: CantoneseBookDetail,
    private val playback: AudioContentPlaybackController,
    private val activeParagraphIndex: Int,
    private val recording: CantoneseBookRecordingController,
    private val selectedSentenceIndexDelegate: MutableIntState,
    private val playbackRateDelegate: MutableState<Float>,
    private val onRequireVip: () -> Unit,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val context: Context,
    private val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val displayStyle: RubyTokenDisplayStyle,
    private val pinyinScheme: RubyPinyinScheme,
    private val readingSizeSettings: RubyReadingSizeSettings,
    private val preferencesDelegate: MutableState<AudioSubtitlePreferences>,
    private val detailDelegate: MutableState<CantoneseBookDetail?>,
    private val noticeTextDelegate: MutableState<String?>,
    private val pendingRecordingParagraphIndexDelegate: MutableIntState,
    private val readAfterEnabled: Boolean,
) {
    /**
     * Called once per list position. The item scope is accepted but not used. Cards and controls
     * are laid out in a column with 8 dp between them.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The list position picks the paragraph, but the start lookup on the next line is keyed by
        // the paragraph's own index field, not by this position.
        val paragraph = items[index]
        // A paragraph missing from the map falls back to 0, so its sentences would reuse the
        // indexes of the book's first sentences.
        val startIndex = paragraphStartIndexes[paragraph.index] ?: 0
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each sentence's global index is its offset plus the paragraph start: with a start of
            // 4, the second sentence (offset 1) gets 5. This is the index compared with
            // activeParagraphIndex and with the selected sentence.
            paragraph.sentences.forEachIndexed { sentenceOffset, sentence ->
                val sentenceIndex = sentenceOffset + startIndex
                // A card counts as active only on an exact match of its global index with
                // activeParagraphIndex. Its play state is true while playback runs and the
                // sentence is either the selected one or the active one. Visibility comes from the
                // saved preferences, narrowed by the detail's subtitle capabilities.
                AudioSubtitleParagraphCard(
                    sentence.mediaParagraph,
                    sentenceIndex,
                    sentenceIndex == activeParagraphIndex,
                    displayStyle,
                    pinyinScheme,
                    readingSizeSettings,
                    visibility = preferencesDelegate.value.visibility(safeDetail.subtitleCapabilities),
                    onParagraphClick =
                        remember(
                            recording,
                            onRequireVip,
                            wordPlayback,
                            playback,
                            playbackRateDelegate,
                            selectedSentenceIndexDelegate,
                        ) {
                            { clickedIndex: Int -> playFrom(clickedIndex) }
                        },
                    activeSentencePlay = playback.isPlaying &&
                        (selectedSentenceIndexDelegate.intValue == sentenceIndex ||
                            activeParagraphIndex == sentenceIndex),
                    activeWordId = wordPlayback.activeWordId,
                    onSentencePlayClick =
                        if (preferencesDelegate.value.showPlayButton) {
                            // The toggle lambda is remembered against the listed controllers and
                            // holders, so it is rebuilt only when one of them changes identity. It
                            // reads the selected index through the holder at tap time, not at
                            // composition.
                            remember(
                                recording,
                                onRequireVip,
                                wordPlayback,
                                playback,
                                playbackRateDelegate,
                                selectedSentenceIndexDelegate,
                            ) {
                                { clickedIndex: Int ->
                                    if (playback.isPlaying && selectedSentenceIndexDelegate.intValue == clickedIndex) {
                                        // A second tap on the sentence that is already selected
                                        // and playing pauses playback instead of restarting it.
                                        playback.pause()
                                    } else {
                                        // Any other tap, including a tap while paused, starts
                                        // playback again from the tapped sentence.
                                        playFrom(clickedIndex)
                                    }
                                }
                            }
                        } else {
                            // With the play button turned off in the preferences, the card
                            // receives no play handler.
                            null
                        },
                    onWordClick =
                        // Word taps are refused with a notice while recording.
                        remember(recording, wordPlayback) {
                            // Rebuilt only when the recording or word playback controller changes.
                            // It gets the notice holder so it can post its message.
                            WordPlayHandler(recording, wordPlayback, noticeTextDelegate)
                        },
                )
            }
            // The paragraph counts as playing when the active index falls inside its sentence
            // range. With a start of 5 and three sentences, that range is 5 to 7. The controls are
            // shown while read-after is on in the settings.
            if (readAfterEnabled) {
                // The third argument uses the range rule described above. The fifth is true only
                // on the detail's first paragraph, and only once more than one recording exists.
                // For example, with two records it is true on the first paragraph and false on
                // every other paragraph.
                CantoneseBookReadAfterControls(
                    paragraph,
                    safeDetail.isPlayable,
                    playback.isPlaying &&
                        activeParagraphIndex in startIndex until startIndex + paragraph.sentences.size,
                    recording,
                    paragraph.index == safeDetail.paragraphs.firstOrNull()?.index &&
                        recording.records.size > 1,
                    remember(paragraphStartIndexes, playback, activeParagraphIndex, recording, wordPlayback, paragraph) {
                        // Keyed on the paragraph, so each paragraph keeps its own action. It
                        // receives the start-index map and the delegates so it can find the
                        // paragraph's first sentence and begin playback there.
                        OriginalParagraphPlayAction(
                            paragraph, paragraphStartIndexes, playback, activeParagraphIndex, detailDelegate,
                            selectedSentenceIndexDelegate, playbackRateDelegate, recording, onRequireVip, wordPlayback,
                            noticeTextDelegate,
                        )
                    },
                    remember(recording, context, wordPlayback, playback, microphonePermissionLauncher, paragraph) {
                        // Receives the permission launcher and the pending-paragraph holder, which
                        // are used when recording needs microphone permission.
                        ToggleReadAfterRecordingAction(
                            paragraph, recording, context, microphonePermissionLauncher, noticeTextDelegate, wordPlayback,
                            detailDelegate, playback, selectedSentenceIndexDelegate, playbackRateDelegate,
                            pendingRecordingParagraphIndexDelegate,
                        )
                    },
                    remember(recording, wordPlayback, playback, paragraph) {
                        // Remembered per paragraph together with the recording, word playback and
                        // playback controllers.
                        PlayReadAfterRecordAction(
                            paragraph, recording, wordPlayback, noticeTextDelegate, playback, detailDelegate,
                            selectedSentenceIndexDelegate, playbackRateDelegate,
                        )
                    },
                    remember(recording, wordPlayback, playback, safeDetail) {
                        // Keyed on the whole detail rather than the paragraph, because this action
                        // works on the records of the entire book.
                        PlayAllReadAfterRecordsAction(
                            safeDetail, recording, wordPlayback, noticeTextDelegate, playback, detailDelegate,
                            selectedSentenceIndexDelegate, playbackRateDelegate,
                        )
                    },
                )
            }
        }
    }

    /** Plays the book from [sentenceIndex] on, at the rate chosen in the settings. */
    private fun playFrom(sentenceIndex: Int) {
        // sentenceIndex is the same global index the cards use: with paragraphs of 2 and 3
        // sentences, the second paragraph starts at 2.
        playFromParagraph(
            recording, onRequireVip, wordPlayback, playback, detailDelegate, noticeTextDelegate, playbackRateDelegate,
            selectedSentenceIndexDelegate, sentenceIndex,
        )
    }
}
