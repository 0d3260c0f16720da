/*
 * Renders the body of the CRAT test screen from state that the caller owns, plus a title
 * composable. A scrolling column, capped at a fixed readable width, shows a header and then
 * exactly one of four states: a loading indicator, an error panel, a state panel, or the test
 * paper. Clicking an entry on the paper either toggles it in the vocabulary selection or toggles
 * playback, depending on whether selection is active. The `MutableState` holders are only read
 * here and passed to the callbacks that write them. When requested, a bottom bar is overlaid on
 * the column and shows either the selection bar or the toolbar.
 */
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
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

/**
 * `answerState` carries the id of the entry that is playing. It is read for the paper's highlight
 * and also handed to `togglePlayback` and the continue action, so all three share one holder.
 * `inputState` is passed on as the selection notice.
 */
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
    authSession: AuthSession?,
    service: CratService,
    entries: List<CratTestEntry>,
    showAnnotations: Boolean,
    rubyStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    vocabularySelection: MutableState<CratVocabularySelectionState>,
    speechPlayer: RemoteSpeechAudioPlayer,
    answerState: MutableState<String>,
    inputState: MutableState<String>,
    playbackState: MutableState<Job?>,
    playbackProgress: MutableState<CompletableDeferred<Boolean>?>,
    speechText: String,
    onPlayEntry: (String) -> Unit,
    onRestart: () -> Unit,
    onExit: () -> Unit,
    innerPadding: PaddingValues
) {
    // A `Box` is used so that the bottom bar can be aligned over the scrolling column instead of
    // being laid out after it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(cratPageBackground)
            .padding(innerPadding)
    ) {
        // The same 980.dp limit is given for every size class from medium up, so the content width
        // stops growing past that point. `fillMaxSize` comes before `verticalScroll`, which makes
        // the column fill the viewport while its content scrolls.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .yypReadableWidth(
                    windowInfo,
                    mediumMaxWidth = 980.dp,
                    expandedMaxWidth = 980.dp,
                    largeMaxWidth = 980.dp,
                    extraLargeMaxWidth = 980.dp
                )
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = windowInfo.pageHorizontalPadding, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The header is told whether selection mode is on, read from the shared selection
            // state.
            CratTestHeader(
                mode,
                sessionState,
                vocabularySelection.value.isActive
            )

            // Branch order matters, because loading and error only take over when there are no
            // items. For example, with `isLoading` true and 5 items, the paper stays visible
            // during a reload, and a non-blank error with items present is not shown here.
            when {
                isLoading && sampleResult.items.isEmpty() -> AppLoadingIndicator(
                    message = AppStrings.get(
                        top.solriza.yyp.R.string.learning_crat_article_screens_e21e7313
                    )
                )

                // Retry is wired to a reload action that captures the current scope, view model,
                // auth session, mode and service.
                errorMessage.isNotBlank() && sampleResult.items.isEmpty() -> CratErrorPanel(
                    errorMessage = errorMessage,
                    onRetry = ReloadSampleAction(scope, viewModel, authSession, mode, service)
                )

                // This branch is reached when nothing is loading, no error is set, and the result
                // is still empty.
                sampleResult.items.isEmpty() -> CratStatePanel(
                    text = AppStrings.get(
                        top.solriza.yyp.R.string.learning_crat_test_screen_8c3cf362
                    )
                )

                else -> CratTestPaper(
                    mode = mode,
                    list = entries,
                    sampleCount = sampleResult.items.size,
                    expanded = windowInfo.isExpandedWidth,
                    showsPinyin = showAnnotations,
                    selection = vocabularySelection.value,
                    playingEntryId = answerState.value,
                    displayStyle = rubyStyle,
                    pinyinScheme = pinyinScheme,
                    canPlay = CanPlayEntryFilter(sessionState, vocabularySelection),
                    onEntryClick = { entry ->
                        if (vocabularySelection.value.isActive) {
                            // In selection mode a click adds or removes the entry from the
                            // selection and may write a notice into `inputState`. Playback is not
                            // touched.
                            toggleVocabularyEntry(
                                mode = mode,
                                notice = inputState,
                                vocabularySelectionState = vocabularySelection,
                                entry = entry
                            )
                        } else {
                            // Outside selection mode the click goes to playback. `speechText` is
                            // passed as the voice folder, and the job and waiter holders are
                            // shared so that the next click can act on the current playback.
                            togglePlayback(
                                scope = scope,
                                session = sessionState,
                                vocabularySelectionState = vocabularySelection,
                                playingEntryId = answerState,
                                player = speechPlayer,
                                playbackJob = playbackState,
                                playbackWaiter = playbackProgress,
                                voiceFolder = speechText,
                                entry = entry
                            )
                        }
                    }
                )
            }

            // With the bar shown, 112.dp of bottom space lets the last entries scroll clear of the
            // overlay. Without it, only 24.dp is left.
            Spacer(Modifier.height(if (showBottomBar) 112.dp else 24.dp))
        }

        if (showBottomBar) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = windowInfo.pageHorizontalPadding, vertical = 14.dp)
            ) {
                if (vocabularySelection.value.isActive) {
                    // The selection value is read once, so the count and the bar in this branch
                    // come from a single snapshot.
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
                        ContinueToVocabularyNotebookAction2(
                            entries,
                            onPlayEntry,
                            vocabularySelection,
                            speechPlayer,
                            playbackState,
                            playbackProgress,
                            answerState
                        ),
                        Modifier,
                        true
                    )
                } else {
                    // Restart and exit are handed straight to the toolbar together with the
                    // loading flag.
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

/**
 * Picks one of two titles by checking whether the current title contains a given resource string
 * as a substring. The check is case-sensitive and runs on each recomposition that reads
 * `titleState`.
 */
@Composable
fun CratTestScreenTitle(titleState: MutableState<String>) {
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
