/*
 * Builds the adaptive scaffold for a Crat test session, with a top bar, an optional bottom bar and
 * the main content, and wires its buttons to the session's timer, playback and selection helpers.
 * The phase held in testState decides what the primary and reset actions do, and whether
 * vocabulary selection can be toggled. The caller owns the MutableState holders for the timer job,
 * playback job, playback deferred, speech request key, elapsed text and selection, and passes them
 * down. Helpers therefore read and write each holder's current value at call time. On compact
 * widths the bottom bar shows either the selection bar or the test toolbar. The same primary and
 * reset lambdas are also passed into CratTestScreenContent.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

@Composable
internal fun CratTestAdaptiveContent(
    testState: CratTestSessionState,
    player: RemoteSpeechAudioPlayer,
    selectionState: MutableState<CratVocabularySelectionState>,
    viewModel: CratTestViewModel,
    scope: CoroutineScope,
    session: AuthSession?,
    mode: CratSampleMode,
    service: CratService,
    timerJobState: MutableState<Job?>,
    playbackJobState: MutableState<Job?>,
    playbackDeferredState: MutableState<CompletableDeferred<Boolean>?>,
    speechRequestKeyState: MutableState<String>,
    elapsedState: MutableState<String>,
    onBack: () -> Unit,
    result: CratSampleResult,
    vocabularyItems: List<CratTestEntry>,
    onStartSelectedLearning: (String) -> Unit,
    toolbarEnabled: Boolean,
    sampleMessage: String,
    showPinyin: Boolean,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    rubyPinyinScheme: RubyPinyinScheme,
    emptySampleText: String,
    adaptiveInfo: YypWindowAdaptiveInfo,
) {
    // Any width class other than compact, such as medium or expanded, counts as wide, and then the
    // bottom bar stays empty.
    val isWideTestLayout = !adaptiveInfo.isCompactWidth
    // Ready starts the timer, Timing finishes the test, Review toggles the pinyin display.
    val onTestPrimaryAction: () -> Unit = remember(testState, player, selectionState, viewModel, scope) {
        {
            // testState is a remember key, so a new lambda is built when the state changes and
            // this when reads the current phase rather than a stale one.
            when (testState.phase) {
                // Ready and Timing pass the job, deferred and request-key holders to the helpers,
                // not their values, so the helpers can replace or clear them.
                CratTestPhase.Ready -> startTimer(viewModel, scope, timerJobState, player, playbackJobState, playbackDeferredState, speechRequestKeyState, selectionState, elapsedState)
                CratTestPhase.Timing -> finishTest(viewModel, timerJobState, player, playbackJobState, playbackDeferredState, speechRequestKeyState)
                CratTestPhase.Review -> {
                    // Playback is stopped before the pinyin toggle, so no audio keeps going across
                    // the review display change.
                    stopPlayback(player, playbackJobState, playbackDeferredState, speechRequestKeyState)
                    viewModel.toggleReviewPinyin()
                }
            }
        }
    }
    // Outside of review, resetting also loads a new sample.
    val onResetAction: () -> Unit = remember(testState, player, viewModel, selectionState, scope, session, mode, service) {
        {
            // In both branches the reset takes the same arguments, so review and non-review reset
            // the timer, playback and selection the same way.
            if (testState.phase == CratTestPhase.Review) {
                resetTestState(viewModel, timerJobState, player, playbackJobState, playbackDeferredState, speechRequestKeyState, selectionState)
            } else {
                resetTestState(viewModel, timerJobState, player, playbackJobState, playbackDeferredState, speechRequestKeyState, selectionState)
                // This runs after resetTestState, so the new sample is requested only once the
                // local test state has been reset.
                reloadSample(scope, viewModel, session, mode, service)
            }
        }
    }
    // contentWindowInsets is zero, so paddingValues covers only the top and bottom bars and no
    // system insets.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = cratTestTitle,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    if (result.items.isNotEmpty() && testState.phase != CratTestPhase.Timing) {
                        // This button exists only when the sample has items and the test is not
                        // timing, so selection cannot be toggled while the clock runs.
                        val onToggleSelectionMode: () -> Unit = remember(testState, player, selectionState) {
                            {
                                // testState is passed so the toggle can see the current phase, and
                                // the playback holders let it stop audio.
                                toggleVocabularySelectionMode(testState, player, playbackJobState, playbackDeferredState, speechRequestKeyState, selectionState)
                            }
                        }
                        TextButton(onClick = onToggleSelectionMode) {
                            Text(
                                if (selectionState.value.isActive) {
                                    // The label depends on whether selection mode is active, so
                                    // this one button both enters and leaves selection.
                                    AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688)
                                } else {
                                    AppStrings.get(R.string.learning_crat_char_learning_screen_4407cee7)
                                }
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = cratPageBackground),
            )
        },
        bottomBar = {
            // Only compact widths get a bottom bar.
            if (!isWideTestLayout) {
                if (selectionState.value.isActive) {
                    // Char mode uses its own item name for the selection hint, and every other
                    // mode uses the home-screen string.
                    val selectedItemHint = if (mode == CratSampleMode.Char) {
                        AppStrings.get(R.string.learning_crat_char_learning_screen_582c5006)
                    } else {
                        AppStrings.get(R.string.learning_crat_home_screen_df99cc79)
                    }
                    // This lambda is keyed on vocabularyItems and onStartSelectedLearning, so it
                    // always continues with the current list and callback.
                    val onStartLearning: () -> Unit = remember(selectionState, vocabularyItems, player, onStartSelectedLearning) {
                        {
                            continueToVocabularyNotebook(vocabularyItems, onStartSelectedLearning, selectionState, player, playbackJobState, playbackDeferredState, speechRequestKeyState)
                        }
                    }
                    // The count is read from selectionState.value on each recomposition, so it
                    // follows selection changes made elsewhere.
                    CratVocabularySelectionBar(
                        selectedCount = selectionState.value.count,
                        itemName = selectedItemHint,
                        onNext = onStartLearning,
                    )
                } else {
                    // The toolbar gets toolbarEnabled next to both actions, and it takes the place
                    // of the selection bar whenever selection is not active.
                    CratTestToolbar(testState, toolbarEnabled, onTestPrimaryAction, onResetAction)
                }
            }
        },
        containerColor = cratPageBackground,
        contentWindowInsets = WindowInsets(0.dp),
    ) { paddingValues ->
        CratTestScreenContent(
            adaptiveInfo,
            isWideTestLayout,
            mode,
            testState,
            toolbarEnabled,
            result,
            sampleMessage,
            scope,
            viewModel,
            session,
            service,
            vocabularyItems,
            showPinyin,
            rubyDisplayStyle,
            rubyPinyinScheme,
            selectionState,
            player,
            speechRequestKeyState,
            elapsedState,
            playbackJobState,
            playbackDeferredState,
            emptySampleText,
            onStartSelectedLearning,
            onTestPrimaryAction,
            onResetAction,
            paddingValues,
        )
    }
}
