/*
 * Builds the adaptive body of the audio detail screen from state holders owned by the caller. It
 * shows a loading or error placeholder until a detail exists, then a two-pane or single-column
 * subtitle view, and draws a bottom player bar on top. Paragraph, word, loop, seek, stop and
 * shadowing actions are lambdas that pass the same phase, loop, active-paragraph and preference
 * holders to shared helpers. Because all actions share these holders, starting one action can
 * reset loop or word-playback state that another action set up. Each lambda is memoized with
 * remember, keyed on the controllers and holders it captures, so it is rebuilt only when one of
 * them changes.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

/**
 * Adaptive body of the audio content detail screen: the empty/loading state, the standard
 * expanded or single-column subtitle content, and the bottom player bar once a detail is loaded.
 */
@Composable
private fun BoxWithConstraintsScope.audioContentDetailAdaptiveContent(
    presentationStyle: AudioContentDetailPresentationStyle,
    detailState: MutableState<AudioContentDetail?>,
    transcriptSheetVisibleState: MutableState<Boolean>,
    lazyListState: LazyListState,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    rubyPinyinScheme: RubyPinyinScheme,
    rubyReadingSizeSettings: RubyReadingSizeSettings,
    playbackController: AudioContentPlaybackController,
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    onPlaybackInteraction: () -> Unit,
    subtitlePreferencesState: MutableState<AudioSubtitlePreferences>,
    isLoadingState: MutableState<Boolean>,
    loadErrorState: MutableState<String?>,
    reloadTriggerState: MutableIntState,
    activeParagraphIndexState: MutableIntState,
    playbackPhaseState: MutableIntState,
    statusMessageState: MutableState<String?>,
    loopStartMsState: MutableLongState,
    loopEndMsState: MutableLongState,
    loopRepeatCountState: MutableIntState,
    loopRepeatTotalState: MutableIntState,
    loopAnchorState: MutableState<String?>,
    loopTargetState: MutableState<String?>,
    resumeAfterLoopState: MutableState<Boolean>,
    onStartShadowing: ((AudioContentDetail, String) -> Unit)?,
    subtitleUnitKey: String,
    coroutineScope: CoroutineScope,
    session: AuthSession?,
    onRequestAuth: () -> Unit,
    apiService: AudioContentService,
    favoriteStateState: MutableState<AudioContentFavoriteState>,
    favoriteUpdatingState: MutableState<Boolean>,
    expandedPlayerVisibleState: MutableState<Boolean>,
    adaptiveInfo: YypWindowAdaptiveInfo,
) {
    // The detail is read once, so every branch below and the player bar use the same snapshot in
    // one composition. Reading .value also makes this scope recompose when a detail loads or is
    // replaced.
    val detail = detailState.value
    // The supporting pane is used only when all three conditions hold. For example, Standard style
    // in a window without supporting-pane support gives false, and the single-column branch is
    // used instead.
    val standardSupportingPaneVisible = detail != null &&
        presentationStyle == AudioContentDetailPresentationStyle.Standard &&
        adaptiveInfo.supportsSupportingPane
    // The effect is keyed on the boolean, so it runs only when the pane's visibility flips.
    // Turning false never reopens the sheet; it stays as it was.
    LaunchedEffect(standardSupportingPaneVisible) {
        // The supporting pane already shows the transcript.
        if (standardSupportingPaneVisible) {
            transcriptSheetVisibleState.value = false
        }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // A null detail covers both loading and failure; the loading flag and the error text
        // decide what the placeholder shows.
        if (detail == null) {
            // The retry lambda has no remember keys because it only touches the MutableIntState
            // holder, whose identity is stable. Each retry bumps the counter, for example 0 to 1,
            // so anything observing reloadTriggerState sees a new value.
            AudioContentEmptyOrLoadingContent(
                adaptiveInfo,
                isLoadingState.value,
                loadErrorState.value,
                remember {
                    { reloadTriggerState.intValue = reloadTriggerState.intValue + 1 }
                }
            )
        } else if (standardSupportingPaneVisible) {
            // Arguments are positional, so their order must match the callee's parameter list. The
            // paragraph list is recomputed from the style and detail on every recomposition.
            AudioContentStandardExpandedDetailContent(
                adaptiveInfo,
                detail,
                playbackParagraphs(presentationStyle, detail),
                lazyListState,
                rubyDisplayStyle,
                rubyPinyinScheme,
                rubyReadingSizeSettings,
                subtitlePreferencesState.value,
                activeParagraphIndexState.intValue,
                remember(playbackController) {
                    { paragraph ->
                        selectParagraph(playbackController, playbackPhaseState, activeParagraphIndexState, paragraph)
                    }
                },
                wordPlaybackController.activeWordId,
                onPlaybackInteraction,
                if (subtitlePreferencesState.value.showPlayButton) {
                    // The showPlayButton preference picks which paragraph action is wired. When it
                    // is true, the play handler is null and the loop handler is set; when it is
                    // false, the reverse holds, so exactly one of the two is non-null.
                    null
                } else {
                    // The holders, not their values, are the remember keys and captured arguments.
                    // A preference change therefore does not rebuild this lambda; the helper gets
                    // the holder and can read its current value.
                    remember(wordPlaybackController, onPlaybackInteraction, presentationStyle, playbackController, subtitlePreferencesState) {
                        { paragraph ->
                            playParagraph(wordPlaybackController, onPlaybackInteraction, playbackController, detailState, statusMessageState, presentationStyle, playbackPhaseState, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, subtitlePreferencesState, resumeAfterLoopState, activeParagraphIndexState, paragraph)
                        }
                    }
                },
                if (subtitlePreferencesState.value.showPlayButton) {
                    // Loop handler, used only when showPlayButton is true. It receives every loop
                    // holder (start, end, repeat count and total, anchor, target, resume flag) so
                    // loopParagraph can set up or replace the loop range.
                    remember(playbackController, subtitlePreferencesState, presentationStyle, wordPlaybackController, onPlaybackInteraction) {
                        { paragraph ->
                            loopParagraph(playbackController, playbackPhaseState, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, detailState, subtitlePreferencesState, resumeAfterLoopState, presentationStyle, activeParagraphIndexState, wordPlaybackController, onPlaybackInteraction, statusMessageState, paragraph)
                        }
                    }
                } else {
                    null
                },
                remember(playbackController, subtitlePreferencesState, wordPlaybackController) {
                    { word ->
                        playWord(playbackController, wordPlaybackController, playbackPhaseState, loopAnchorState, subtitlePreferencesState, word)
                    }
                }
            )
        } else {
            // The single-column layout covers every loaded case that is not the standard
            // supporting pane: non-Standard styles and windows without pane support. Unlike the
            // two-pane call, it also receives presentationStyle.
            AudioContentSingleColumnDetailContent(
                adaptiveInfo,
                detail,
                playbackParagraphs(presentationStyle, detail),
                presentationStyle,
                lazyListState,
                rubyDisplayStyle,
                rubyPinyinScheme,
                rubyReadingSizeSettings,
                subtitlePreferencesState.value,
                activeParagraphIndexState.intValue,
                remember(playbackController) {
                    { paragraph ->
                        selectParagraph(playbackController, playbackPhaseState, activeParagraphIndexState, paragraph)
                    }
                },
                wordPlaybackController.activeWordId,
                onPlaybackInteraction,
                if (subtitlePreferencesState.value.showPlayButton) {
                    null
                } else {
                    remember(wordPlaybackController, onPlaybackInteraction, presentationStyle, playbackController, subtitlePreferencesState) {
                        { paragraph ->
                            playParagraph(wordPlaybackController, onPlaybackInteraction, playbackController, detailState, statusMessageState, presentationStyle, playbackPhaseState, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, subtitlePreferencesState, resumeAfterLoopState, activeParagraphIndexState, paragraph)
                        }
                    }
                },
                if (subtitlePreferencesState.value.showPlayButton) {
                    remember(playbackController, subtitlePreferencesState, presentationStyle, wordPlaybackController, onPlaybackInteraction) {
                        { paragraph ->
                            loopParagraph(playbackController, playbackPhaseState, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, detailState, subtitlePreferencesState, resumeAfterLoopState, presentationStyle, activeParagraphIndexState, wordPlaybackController, onPlaybackInteraction, statusMessageState, paragraph)
                        }
                    }
                } else {
                    null
                },
                remember(playbackController, subtitlePreferencesState, wordPlaybackController) {
                    { word ->
                        playWord(playbackController, wordPlaybackController, playbackPhaseState, loopAnchorState, subtitlePreferencesState, word)
                    }
                }
            )
        }
        // The player bar is drawn only after a detail exists; it sits in the same Box and overlays
        // the content at the bottom.
        if (detail != null) {
            // Only the Standard style gets the wider player bar and the shadowing action.
            val expandedPlayerBar = presentationStyle == AudioContentDetailPresentationStyle.Standard
            val isCompactWidth = adaptiveInfo.isCompactWidth()
            val showExpandedControls = !isCompactWidth
            // The bottom gap is 16.dp plus the navigation-bar inset; for example, a 24.dp inset
            // gives 40.dp. It is applied only on non-compact widths.
            val bottomPadding = 16.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            val readableMaxWidth = if (expandedPlayerBar) 720.dp else 680.dp
            val playerMaxWidth = if (expandedPlayerBar) 820.dp else 720.dp
            // Shadowing is offered only when a callback was supplied, the style is Standard, and
            // detail.isShadowingAvailable() is true. Otherwise the action stays null, and so does
            // onShadowingRequested.
            val shadowingAction = if (onStartShadowing != null && expandedPlayerBar && detail.isShadowingAvailable()) onStartShadowing else null
            val onShadowingRequested: (() -> Unit)? = if (shadowingAction == null) {
                null
            } else {
                // detail and subtitleUnitKey are remember keys, so loading a different detail or
                // unit rebuilds the lambda with the new values rather than the old ones.
                remember(wordPlaybackController, playbackController, subtitlePreferencesState, presentationStyle, shadowingAction, detail, subtitleUnitKey) {
                    {
                        startShadowing(wordPlaybackController, playbackController, shadowingAction, detail, subtitleUnitKey, playbackPhaseState, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, detailState, subtitlePreferencesState, resumeAfterLoopState, presentationStyle)
                    }
                }
            }
            // On compact widths the bar spans the full width with no side or bottom padding. On
            // wider windows it gets the page's horizontal padding and the inset-aware bottom gap.
            val playerBarModifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(
                    start = if (!isCompactWidth) adaptiveInfo.pageHorizontalPadding else 0.dp,
                    end = if (!isCompactWidth) adaptiveInfo.pageHorizontalPadding else 0.dp,
                    bottom = if (isCompactWidth) 0.dp else bottomPadding
                )
            Box(
                modifier = playerBarModifier,
                contentAlignment = Alignment.BottomCenter
            ) {
                // The label is derived from the playback phase, the loop repeat progress and the
                // word-playback repeat progress. Reading these states here recomposes the bar
                // whenever any of them changes.
                val statusLabel = audioPlaybackStatusLabel(
                    playbackPhaseState.intValue,
                    loopRepeatCountState.intValue,
                    loopRepeatTotalState.intValue,
                    wordPlaybackController.currentRepeatCount,
                    wordPlaybackController.totalRepeatCount
                )
                val favoriteState = favoriteStateState.value
                val isFavoriteUpdating = favoriteUpdatingState.value
                // The expanded breakpoint uses readableMaxWidth; compact, medium and large use
                // playerMaxWidth. For Standard this is 720.dp versus 820.dp, and otherwise 680.dp
                // versus 720.dp.
                val playerBarSurfaceModifier = Modifier
                    .yypReadableWidth(
                        adaptiveInfo = adaptiveInfo,
                        expandedMaxWidth = readableMaxWidth,
                        mediumMaxWidth = playerMaxWidth,
                        compactMaxWidth = playerMaxWidth,
                        largeMaxWidth = playerMaxWidth
                    )
                    .fillMaxWidth()
                // session and onRequestAuth are keys, so a login or logout rebuilds the handler
                // with the current session.
                val onFavoriteRequested = remember(coroutineScope, session, onRequestAuth, apiService) {
                    {
                        toggleFavorite(coroutineScope, session, onRequestAuth, apiService, detailState, favoriteUpdatingState, favoriteStateState, statusMessageState)
                    }
                }
                // togglePlayback gets the full set of loop and phase holders, so toggling can also
                // start or end loop state, not just pause.
                val onPlayRequested = remember(wordPlaybackController, playbackController, subtitlePreferencesState, presentationStyle, onPlaybackInteraction) {
                    {
                        togglePlayback(wordPlaybackController, onPlaybackInteraction, presentationStyle, playbackController, detailState, playbackPhaseState, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, subtitlePreferencesState, resumeAfterLoopState, statusMessageState)
                    }
                }
                // A seek first stops word playback and calls stopLoop, and only then moves the
                // position. The order keeps an earlier word clip or loop range from acting on the
                // new position.
                val onSeekRequested = remember(wordPlaybackController, playbackController, subtitlePreferencesState, presentationStyle) {
                    { positionMs: Long ->
                        wordPlaybackController.stop()
                        stopLoop(playbackController, playbackPhaseState, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, detailState, subtitlePreferencesState, resumeAfterLoopState, presentationStyle, false)
                        playbackController.seekTo(positionMs)
                    }
                }
                // This handler only sets the flag to true, so it needs no keys.
                val onExpandRequested = remember {
                    { expandedPlayerVisibleState.value = true }
                }
                // stopPlayback receives both controllers and every loop holder, so one stop action
                // resets word playback, the main player and loop state together.
                val onStopRequested = remember(playbackController, subtitlePreferencesState, presentationStyle, wordPlaybackController) {
                    {
                        stopPlayback(wordPlaybackController, playbackPhaseState, playbackController, loopStartMsState, loopEndMsState, loopRepeatCountState, loopRepeatTotalState, loopAnchorState, loopTargetState, detailState, subtitlePreferencesState, resumeAfterLoopState, presentationStyle)
                    }
                }
                // The arguments are positional; the last five are the favorite, play, seek,
                // expand, shadowing and stop handlers in that order. Only onShadowingRequested may
                // be null.
                AudioContentPlayerBar(
                    detail,
                    playbackController,
                    statusLabel,
                    favoriteState,
                    isFavoriteUpdating,
                    playerBarSurfaceModifier,
                    showExpandedControls,
                    onFavoriteRequested,
                    onPlayRequested,
                    onSeekRequested,
                    onExpandRequested,
                    onShadowingRequested,
                    onStopRequested
                )
            }
        }
    }
}
