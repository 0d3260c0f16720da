/*
 * Builds the composable content for each subtitle paragraph of a Cantonese book in a lazy list and
 * renders it with AudioSubtitleParagraphCard. The returned lambda looks up the paragraph by index
 * and works out its active and selected state from the given indexes and the playback state. It
 * also wires up the tap, play-button and long-press callbacks. Each callback stops recording
 * before it acts, so a recording never overlaps playback. Paragraph taps are gated by the detail's
 * requiresVip flag, which calls onRequireVip instead of changing selectedSentenceIndex.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.features.audio.AudioContentPlaybackController
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.audio.AudioSubtitleParagraphCard
import top.solriza.yyp.features.audio.AudioSubtitleSegment

internal fun cantoneseBookParagraphItem(
    items: List<AudioSubtitleParagraph>,
    activeParagraphIndex: Int,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    safeDetail: CantoneseBookDetail,
    recording: CantoneseBookRecordingController,
    onRequireVip: () -> Unit,
    wordPlayback: MediaSubtitleWordPlaybackController,
    playback: AudioContentPlaybackController,
    playbackRate: MutableState<Float>,
    selectedSentenceIndex: MutableIntState,
    preferences: MutableState<PlaybackRenderPreferences>,
    detailState: MutableState<CantoneseBookDetail?>,
    noticeTextState: MutableState<String?>,
): @Composable LazyItemScope.(Int, AudioSubtitleParagraph) -> Unit {
    // The paragraph argument that the lambda receives is ignored, and the paragraph is read from
    // items by index, so index must lie within the bounds of items.
    return { index, _ ->
            val paragraph = items[index]
            val isParagraphActive = index == activeParagraphIndex
            // Visibility comes from the current preferences, checked against the subtitle
            // capabilities of safeDetail.
            val paragraphSubtitleVisibility = preferences.value.visibility(safeDetail.subtitleCapabilities)
            val selectParagraph: (Int) -> Unit = remember(recording, onRequireVip, wordPlayback, playback, playbackRate, selectedSentenceIndex) {
                { paragraphIndex ->
                    wordPlayback.stop()
                    recording.stop()
                    // The VIP check reads detailState when the tap happens, so it sees the latest
                    // detail even though detailState is not one of the remember keys.
                    if (detailState.value?.requiresVip == true) {
                        onRequireVip()
                    } else {
                        noticeTextState.value = null
                        selectedSentenceIndex.intValue = paragraphIndex
                    }
                }
            }
            // A paragraph counts as selected only while playback runs and it is the tapped
            // paragraph or the active one; with selectedSentenceIndex 2 and activeParagraphIndex
            // 3, items 2 and 3 both show as selected.
            val paragraphIsSelected = playback.isPlaying &&
                (selectedSentenceIndex.intValue == index || activeParagraphIndex == index)
            // The play button callback only exists while the preference shows the button.
            val playParagraphFromTap: ((Int) -> Unit)? = if (preferences.value.showPlayButton) {
                remember(recording, onRequireVip, wordPlayback, playback, playbackRate, selectedSentenceIndex) {
                    { paragraphIndex ->
                        wordPlayback.stop()
                        recording.stop()
                        if (detailState.value?.requiresVip == true) {
                            onRequireVip()
                        } else {
                            noticeTextState.value = null
                            selectedSentenceIndex.intValue = paragraphIndex
                            // The paragraph index is passed as both range bounds, and the playback
                            // rate is read at the moment of the tap.
                            playback.play(paragraphIndex, paragraphIndex, playbackRate.value)
                        }
                    }
                }
            } else {
                null
            }
            // A long press stops recording and plays just that word, with no VIP check.
            val onWordLongPress: (AudioSubtitleSegment) -> Unit = remember(recording, wordPlayback) {
                { word -> recording.stop(); wordPlayback.play(word) }
            }
            AudioSubtitleParagraphCard(
                paragraph = paragraph,
                index = index,
                isActive = isParagraphActive,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                readingSizeSettings = readingSizeSettings,
                subtitleVisibility = paragraphSubtitleVisibility,
                onParagraphClick = selectParagraph,
                selected = paragraphIsSelected,
                activeWordId = wordPlayback.activeWordId,
                onPlayParagraph = playParagraphFromTap,
                onWordLongPress = onWordLongPress,
            )
        }
}
