package top.solriza.yyp.features.cantonesebook

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.features.audio.AudioContentPlaybackController
import top.solriza.yyp.features.audio.AudioSubtitleParagraphCard

/** Content of one paragraph item in the book detail list: its sentences followed by the read-after controls. */
class CantoneseBookParagraphItem(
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
    private val preferencesDelegate: MutableState<AudioContentPlaybackPreferences>,
    private val detailDelegate: MutableState<CantoneseBookDetail?>,
    private val noticeTextDelegate: MutableState<String?>,
    private val pendingRecordingParagraphIndexDelegate: MutableIntState,
) {
    /**
     * Sentence indexes are global across the book: each paragraph's sentences are numbered from
     * its start index in paragraphStartIndexes.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val paragraph = items[index]
        // A paragraph missing from the map numbers its sentences from 0. With a start of 5 and
        // three sentences, the cards get indexes 5, 6 and 7.
        val startIndex = paragraphStartIndexes[paragraph.index] ?: 0
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            paragraph.sentences.forEachIndexed { sentenceOffset, sentence ->
                val sentenceIndex = sentenceOffset + startIndex
                AudioSubtitleParagraphCard(
                    sentence.mediaParagraph,
                    sentenceIndex,
                    sentenceIndex == activeParagraphIndex,
                    displayStyle,
                    pinyinScheme,
                    readingSizeSettings,
                    visibility = preferencesDelegate.value.visibility(safeDetail.subtitleCapabilities),
                    onClick =
                        remember(
                            recording,
                            onRequireVip,
                            wordPlayback,
                            playback,
                            playbackRateDelegate,
                            selectedSentenceIndexDelegate,
                        ) {
                            { clickedIndex -> playFrom(clickedIndex) }
                        },
                    isPlaying = playback.isPlaying &&
                        (selectedSentenceIndexDelegate.intValue == sentenceIndex ||
                            activeParagraphIndex == sentenceIndex),
                    activeWordId = wordPlayback.activeWordId,
                    onPlayClick =
                        if (preferencesDelegate.value.showPlayButton) {
                            // Tapping play on the sentence that is already selected and playing
                            // pauses it. Any other sentence restarts the queue from that sentence.
                            remember(
                                recording,
                                onRequireVip,
                                wordPlayback,
                                playback,
                                playbackRateDelegate,
                                selectedSentenceIndexDelegate,
                            ) {
                                { clickedIndex ->
                                    if (playback.isPlaying && selectedSentenceIndexDelegate.intValue == clickedIndex) {
                                        playback.pause()
                                    } else {
                                        playFrom(clickedIndex)
                                    }
                                }
                            }
                        } else {
                            // When the play-button preference is off, no play handler is passed to
                            // the card.
                            null
                        },
                    onWordClick =
                        remember(recording, wordPlayback) {
                            { word ->
                                if (!recording.isRecording) {
                                    // Word taps are ignored while recording. A failure message
                                    // from word playback is shown through the notice text.
                                    wordPlayback.playWord(word) { message -> noticeTextDelegate.value = message }
                                }
                            }
                        },
                )
            }
            // The paragraph counts as playing when the active index falls inside its sentence
            // range. With a start of 5 and three sentences, that range is 5 to 7.
            CantoneseBookReadAfterControls(
                paragraph,
                safeDetail.isPlayable,
                playback.isPlaying &&
                    activeParagraphIndex in startIndex until startIndex + paragraph.sentences.size,
                recording,
                paragraph.index == safeDetail.paragraphs.firstOrNull()?.index &&
                    recording.records.size > 1,
                remember(
                    paragraphStartIndexes,
                    playback,
                    activeParagraphIndex,
                    selectedSentenceIndexDelegate,
                    playbackRateDelegate,
                    recording,
                    onRequireVip,
                    wordPlayback,
                    paragraph,
                ) {
                    {
                        val paragraphStart = paragraphStartIndexes[paragraph.index] ?: 0
                        // Pausing happens only when the paragraph's first sentence is the active
                        // one. If a later sentence of this paragraph is playing, playback restarts
                        // from the paragraph start.
                        if (playback.isPlaying && activeParagraphIndex == paragraphStart) {
                            playback.pause()
                        } else {
                            playFrom(paragraphStart)
                        }
                    }
                },
                remember(
                    recording,
                    context,
                    wordPlayback,
                    selectedSentenceIndexDelegate,
                    playback,
                    playbackRateDelegate,
                    microphonePermissionLauncher,
                    paragraph,
                ) {
                    {
                        // The same control toggles recording: a tap while recording stops it.
                        if (recording.isRecording) {
                            recording.stopRecording()
                        } else {
                            // Book playback is paused and word state cleared before the microphone
                            // is opened or a permission request is made.
                            stopPlayback()
                            if (
                                ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.RECORD_AUDIO,
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                recording.startRecording(paragraph)
                            } else {
                                // Recording resumes for this paragraph once the permission result arrives.
                                pendingRecordingParagraphIndexDelegate.intValue = paragraph.index
                                microphonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }
                    }
                },
                remember(
                    recording,
                    wordPlayback,
                    selectedSentenceIndexDelegate,
                    playback,
                    playbackRateDelegate,
                    paragraph,
                ) {
                    {
                        // Book playback is stopped first so it doesn't overlap the recorded audio.
                        stopPlayback()
                        recording.playRecord(paragraph)
                    }
                },
                remember(
                    recording,
                    wordPlayback,
                    selectedSentenceIndexDelegate,
                    playback,
                    playbackRateDelegate,
                    safeDetail,
                ) {
                    {
                        stopPlayback()
                        recording.playAllRecords(safeDetail)
                    }
                },
            )
        }
    }

    /** Pauses this book's playback and clears the word and sentence state. */
    private fun stopPlayback() {
        // The player is paused only when it holds this book's content, so playback of other
        // content is left running.
        if (playback.contentId == detailDelegate.value?.id && playback.isPlaying) playback.pause()
        wordPlayback.clear()
        playbackRateDelegate.value = 1f
        // -1 means no sentence is selected.
        selectedSentenceIndexDelegate.intValue = -1
        noticeTextDelegate.value = null
    }

    /** Queues the whole book and starts it at [sentenceIndex]. */
    private fun playFrom(sentenceIndex: Int) {
        // Nothing happens until the detail is loaded.
        val detail = detailDelegate.value ?: return
        // For content that isn't playable, the VIP prompt is shown and nothing is queued.
        if (!detail.isPlayable) {
            onRequireVip()
            return
        }
        // Playback never starts while a recording is in progress.
        if (recording.isRecording) return
        wordPlayback.clear()
        selectedSentenceIndexDelegate.intValue = sentenceIndex
        playbackRateDelegate.value = 1f
        noticeTextDelegate.value = null
        // The queue is every paragraph's sentences flattened in order, so sentenceIndex is the
        // same global index the cards use. With paragraphs of 2 and 3 sentences, the queue holds 5
        // items and the second paragraph starts at 2.
        playback.setQueue(
            contentId = detail.id,
            contentTitle = detail.title,
            items = detail.paragraphs.flatMap { bookParagraph -> bookParagraph.sentences.map { it.mediaParagraph } },
            startIndex = sentenceIndex,
        )
    }
}
