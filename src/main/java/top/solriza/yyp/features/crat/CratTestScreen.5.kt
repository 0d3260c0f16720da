package top.solriza.yyp.features.crat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

@Composable
fun CratTestScreenContent(
    windowInfo: YypWindowAdaptiveInfo,
    showBottomBar: Boolean,
    mode: CratSampleMode,
    sessionState: CratTestSessionState,
    isLoading: Boolean,
    sampleResult: CratSampleResult,
    errorMessage: String,
    scope: CoroutineScope,
    viewModel: CratTestViewModel,
    authSession: AuthSession,
    service: CratService,
    entries: List<CratTestEntry>,
    showAnnotations: Boolean,
    rubyStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    vocabularySelection: MutableState<CratVocabularySelectionState>,
    speechPlayer: RemoteSpeechAudioPlayer,
    answerState: MutableState<String>,
    inputState: MutableState<String>,
    playbackState: MutableState<CratWordPlaybackState?>,
    playbackProgress: MutableState<CratWordPlaybackProgress?>,
    speechText: String,
    onPlayEntry: (CratTestEntry) -> Unit,
    onRestart: () -> Unit,
    onExit: () -> Unit,
    innerPadding: PaddingValues
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(cratPageBackground)
            .padding(innerPadding)
    ) {
        // The readable width is applied before fillMaxSize, so the column stays within 980dp even
        // on wide windows. The padding comes after verticalScroll, so it scrolls along with the
        // content.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .yypReadableWidth(windowInfo, maxWidth = 980.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = windowInfo.pageHorizontalPadding, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CratTestHeader(
                mode,
                sessionState,
                vocabularySelection.value.isActive
            )

            // Branches are checked in order, and the first match wins.
            when {
                // The spinner appears only while no items exist yet. During a reload the paper
                // already on screen stays visible instead of being replaced by the spinner. Keep
                // this branch ahead of the error and empty branches.
                isLoading && sampleResult.items.isEmpty() -> AppLoadingIndicator(
                    text = AppStrings.get(
                        top.solriza.yyp.R.string.learning_crat_article_screens_e21e7313
                    )
                )

                // An error replaces the content only when nothing has loaded. If earlier items
                // exist, they stay on screen and this message is not shown.
                errorMessage.isNotBlank() && sampleResult.items.isEmpty() -> CratErrorPanel(
                    message = errorMessage,
                    onRetry = retryCratTest(
                        scope = scope,
                        viewModel = viewModel,
                        authSession = authSession,
                        mode = mode,
                        service = service
                    )
                )

                // Reached only when not loading, with no error and no items.
                sampleResult.items.isEmpty() -> CratStatePanel(
                    text = AppStrings.get(
                        top.solriza.yyp.R.string.learning_crat_test_screen_8c3cf362
                    )
                )

                else -> CratTestPaper(
                    mode = mode,
                    entries = entries,
                    visibleCount = sampleResult.items.size,
                    isExpanded = windowInfo.isExpandedWidth,
                    showAnnotations = showAnnotations,
                    vocabularySelection = vocabularySelection.value,
                    answerText = answerState.value,
                    rubyStyle = rubyStyle,
                    pinyinScheme = pinyinScheme,
                    onVisibleCountChange = updateVocabularyFilter(
                        sessionState = sessionState,
                        vocabularySelection = vocabularySelection
                    ),
                    onEntryTap = { entry ->
                        if (vocabularySelection.value.isActive) {
                            // In selection mode a tap only adds or removes the entry from the
                            // selection and plays nothing.
                            toggleVocabularyEntry(
                                mode = mode,
                                inputState = inputState,
                                vocabularySelection = vocabularySelection,
                                entry = entry
                            )
                        } else {
                            // Outside selection mode the same tap starts or stops playback for the
                            // entry.
                            togglePlayback(
                                scope = scope,
                                sessionState = sessionState,
                                vocabularySelection = vocabularySelection,
                                answerState = answerState,
                                speechPlayer = speechPlayer,
                                playbackState = playbackState,
                                playbackProgress = playbackProgress,
                                speechText = speechText,
                                entry = entry
                            )
                        }
                    }
                )
            }

            // The bottom bar sits on top of this scrolling column rather than taking its own
            // space. The 112dp gap lets the last entry scroll clear of the bar; 24dp is enough
            // when there is no bar.
            Spacer(Modifier.height(if (showBottomBar) 112.dp else 24.dp))
        }

        // This bar is drawn after the column in the same Box, so it floats above the scrolled
        // content at the bottom edge.
        if (showBottomBar) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = windowInfo.pageHorizontalPadding, vertical = 14.dp)
            ) {
                // While a vocabulary selection is active, the selection bar takes the toolbar's
                // place. Restart and exit are not shown until the selection ends.
                if (vocabularySelection.value.isActive) {
                    val selectionState = vocabularySelection.value
                    CratVocabularySelectionBar(
                        selectionState.count,
                        if (mode == CratSampleMode.Char) {
                            AppStrings.get(
                                top.solriza.yyp.R.string.learning_crat_char_learning_screen_582c5006
                            )
                        } else {
                            AppStrings.get(
                                top.solriza.yyp.R.string.learning_crat_home_screen_df99cc79
                            )
                        },
                        playVocabulary(
                            entries = entries,
                            onPlayEntry = onPlayEntry,
                            vocabularySelection = vocabularySelection,
                            speechPlayer = speechPlayer,
                            playbackState = playbackState,
                            playbackProgress = playbackProgress,
                            answerState = answerState
                        ),
                        Modifier,
                        true
                    )
                } else {
                    CratTestToolbar(
                        sessionState,
                        isLoading,
                        onRestart,
                        onExit,
                        Modifier,
                        true
                    )
                }
            }
        }
    }
}

@Composable
fun CratTestScreenTitle(titleState: MutableState<String>) {
    // The title is picked by checking whether the current title contains a given string. It is not
    // shown as it stands.
    Text(
        if (titleState.value.contains(
                AppStrings.get(top.solriza.yyp.R.string.learning_crat_test_screen_367b8716)
            )
        ) {
            AppStrings.get(top.solriza.yyp.R.string.learning_crat_article_screens_7577b4ee)
        } else {
            AppStrings.get(top.solriza.yyp.R.string.learning_crat_test_screen_93564a7c)
        }
    )
}
