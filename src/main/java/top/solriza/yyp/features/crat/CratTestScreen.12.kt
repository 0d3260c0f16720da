/*
 * Runs one CRAT test on screen: a header with progress, a toolbar with timer and start/stop, and a
 * paper that is either a grid of test cells revealed up to the current index or, in REC mode, a
 * grid of selectable words. Progress data comes from CratService's sessionState flow, while the
 * screen keeps its own job handles, word selection, status text and error text. Starting launches
 * the session and prompt playback as two coroutines whose handles set the running and speaking
 * flags. Stopping cancels both and then calls finish with the selection, passing the report id to
 * onFinished. Leaving during a run waits on a CompletableDeferred that the confirmation dialog
 * completes.
 */
package top.solriza.yyp.features.crat

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

/**
 * The default service is created inside remember, so recompositions keep reusing one instance and
 * one sessionState flow.
 */
@Composable
fun CratTestScreen(
    session: AuthSession,
    mode: CratSampleMode,
    onBack: () -> Unit,
    onFinished: (String) -> Unit,
    service: CratService = remember { CratService() },
) {
    val scope = rememberCoroutineScope()
    // Each emission of sessionState recomposes the screen, and `state` is read through the
    // delegate, so lambdas see the latest value when they run.
    val state by service.sessionState.collectAsState()
    // Changed only through the paper's selection callback, and handed to service.finish when the
    // test is stopped.
    var vocabularySelection by remember { mutableStateOf(CratVocabularySelectionState()) }
    // A non-null handle means that coroutine is still in flight; each job's finally block resets
    // it to null after completion, failure or cancellation.
    var testJob by remember { mutableStateOf<Job?>(null) }
    var speechJob by remember { mutableStateOf<Job?>(null) }
    // Non-null exactly while the exit dialog is shown; the dialog's buttons and dismissal complete
    // it.
    var exitConfirmation by remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    // Set when a grid cell is tapped, and shown at the top of the test paper.
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Both flags are recomputed from the job handles on every recomposition rather than stored
    // separately.
    val isRunning = testJob != null
    val isSpeaking = speechJob != null

    // Clears the old error, then launches the session and the prompt playback side by side in the
    // screen's scope. While speech runs, the start button is disabled and the word paper is
    // inactive.
    val startTest: () -> Unit = {
        errorMessage = null
        testJob = scope.launch {
            try {
                service.start(session, mode)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // If the exception has no message, errorMessage stays null and no error text
                // appears.
                errorMessage = e.message
            } finally {
                testJob = null
            }
        }
        speechJob = scope.launch {
            try {
                // The speech object is read when this coroutine body starts. There is no catch
                // here, only the finally that clears the handle.
                service.playPrompt(state.speechObject)
            } finally {
                speechJob = null
            }
        }
    }

    // Runs in a new coroutine, so the jobs are asked to cancel but not awaited before finish is
    // called with the current selection.
    val stopTest: () -> Unit = {
        scope.launch {
            testJob?.cancel()
            speechJob?.cancel()
            try {
                val reportId = service.finish(session, mode, vocabularySelection)
                // Called only after finish returns; on failure the screen stays and shows the
                // message above the paper.
                onFinished(reportId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                errorMessage = e.message
            }
        }
    }

    // While a test is running, leaving needs an explicit confirmation from the dialog below.
    val exitScreen: () -> Unit = {
        if (!isRunning) {
            // With no test job in flight, the screen leaves at once without asking.
            onBack()
        } else {
            // Assigning the deferred makes the dialog appear, and the coroutine below suspends on
            // await until a button or dismissal completes it.
            val deferred = CompletableDeferred<Boolean>()
            exitConfirmation = deferred
            scope.launch {
                val confirmed = deferred.await()
                // Cleared whatever the answer, so the dialog closes; with false the running jobs
                // are left untouched and the test continues.
                exitConfirmation = null
                if (confirmed) {
                    // Both jobs are cancelled before onBack, so nothing keeps running for a screen
                    // that has gone.
                    testJob?.cancel()
                    speechJob?.cancel()
                    onBack()
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(CratLayoutConstants.contentPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // End arrangement pushes the single exit button to the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            TextButton(onClick = exitScreen) {
                Text(text = "退出")
            }
        }
        CratTestHeader(
            mode = mode,
            state = state,
            isActive = isRunning,
        )
        // Only the start button uses `enabled`; the stop button stays clickable while speech
        // plays.
        CratTestToolbar(
            state = state,
            isRunning = isRunning,
            onStart = startTest,
            onStop = stopTest,
            enabled = !isSpeaking,
        )
        // The error line takes up space only while a message is set.
        errorMessage?.let { message ->
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // weight(1f) gives the paper all the height left after the header, toolbar and error line.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            CratTestPaper(
                mode = mode,
                entries = state.entries,
                currentIndex = state.currentIndex,
                isActive = isRunning,
                isSpeaking = isSpeaking,
                vocabularySelectionState = vocabularySelection,
                statusMessage = statusMessage,
                rubyDisplayStyle = state.rubyDisplayStyle,
                pinyinScheme = state.pinyinScheme,
                onVocabularySelectionChange = { vocabularySelection = it },
                onEntryClicked = { entry -> statusMessage = entry.cgroup.cgroupText },
            )
        }
    }

    // Dismissing the dialog, for example by tapping outside, completes with false, just like the
    // continue button.
    exitConfirmation?.let { deferred ->
        AlertDialog(
            onDismissRequest = { deferred.complete(false) },
            confirmButton = {
                TextButton(onClick = { deferred.complete(true) }) {
                    Text(text = "退出")
                }
            },
            dismissButton = {
                TextButton(onClick = { deferred.complete(false) }) {
                    Text(text = "继续测试")
                }
            },
            text = { Text(text = "测试尚未完成，确定要退出吗？") },
        )
    }
}

/**
 * Negative input is clamped to zero, and minutes are not wrapped into hours: 125 gives "02:05" and
 * 3600 gives "60:00".
 */
private fun formatTimer(seconds: Int): String {
    val safe = seconds.coerceAtLeast(0)
    return "%02d:%02d".format(safe / 60, safe % 60)
}

/**
 * Draws one fixed-size cell. It animates between the entry and a "？" placeholder depending on
 * visibility, and adds corner badges for the target level and the check mark.
 */
@Composable
private fun CratTestCellView(
    modifier: Modifier,
    mode: CratSampleMode,
    entry: CratTestEntry,
    isChecked: Boolean,
    isExpanded: Boolean,
    isFocused: Boolean,
    isVisible: Boolean,
    isHighlighted: Boolean,
    style: RubyTokenDisplayStyle,
    scheme: RubyPinyinScheme,
    onClick: () -> Unit,
) {
    val checkMarkColor = CratSemanticColors.cellCheckMark(isChecked)
    Box(
        modifier = modifier
            .size(CratLayoutConstants.cellSize)
            .clip(RoundedCornerShape(CratLayoutConstants.cellCornerRadius))
            .border(1.dp, CratSemanticColors.cellFocusBorder(isFocused), RoundedCornerShape(CratLayoutConstants.cellCornerRadius))
            .clickable(onClick = onClick)
            .padding(CratLayoutConstants.compactPadding),
        contentAlignment = Alignment.Center,
    ) {
        // The target is the entry when visible and null when hidden, so the transition is chosen
        // by comparing the old and new values.
        AnimatedContent(
            targetState = if (isVisible) {
                entry
            } else {
                null
            },
            transitionSpec = {
                when {
                    // Hiding: the placeholder rises in from half a height below while the entry
                    // slides up and out.
                    targetState == null -> {
                        (slideInVertically(initialOffsetY = { it / 2 }, animationSpec = tween(180)) + fadeIn(tween(160))) togetherWith
                            (slideOutVertically(targetOffsetY = { -it / 2 }, animationSpec = tween(180)) + fadeOut(tween(150)))
                    }
                    // Revealing: the entry drops in from half a height above while the placeholder
                    // slides down and out.
                    initialState == null -> {
                        (slideInVertically(initialOffsetY = { -it / 2 }, animationSpec = tween(180)) + fadeIn(tween(160))) togetherWith
                            (slideOutVertically(targetOffsetY = { it / 2 }, animationSpec = tween(180)) + fadeOut(tween(150)))
                    }
                    targetState is CratTestEntry && initialState is CratTestEntry -> {
                        // Explicit casts are needed because the compiler does not smart-cast these
                        // transition-scope properties.
                        val currentEntry = targetState as CratTestEntry
                        val previousEntry = initialState as CratTestEntry
                        // A new entry with the same cgroup only fades and scales slightly in
                        // place; a different cgroup slides the content left.
                        if (currentEntry.cgroup == previousEntry.cgroup) {
                            (fadeIn(tween(140)) + scaleIn(initialScale = 0.96f, animationSpec = tween(180))) togetherWith
                                (fadeOut(tween(120)) + scaleOut(targetScale = 0.96f, animationSpec = tween(180)))
                        } else {
                            (slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(240)) + fadeIn(tween(180))) togetherWith
                                (slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(240)) + fadeOut(tween(160)))
                        }
                    }
                    else -> {
                        fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                    }
                }
            },
            label = "cratTestCellExchange",
        ) { targetEntry ->
            if (targetEntry == null) {
                Text(
                    text = "？",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // isExpanded, which marks the current cell, switches the text to the
                // primary-container content color.
                TokenDisplay(
                    token = targetEntry.cgroup.cgroupText,
                    jyutping = targetEntry.jyutping,
                    scheme = scheme,
                    primaryFontSize = 28.sp,
                    secondaryFontSize = 12.sp,
                    contentColor = if (isExpanded) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    displayStyle = style,
                )
            }
        }

        // Only ANN mode shows the top-left badge, with its label and accent both taken from the
        // entry's target level.
        if (mode == CratSampleMode.ANN) {
            CratAnnotationTextBadge(
                text = targetLabel(entry.targetLevel),
                color = targetAccent(entry.targetLevel),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp),
                compact = true,
            )
        }

        // The check badge's color comes from isChecked alone, so a cell that is only highlighted
        // shows the unchecked check-mark color.
        if (isChecked || isHighlighted) {
            CratAnnotationTextBadge(
                text = "√",
                color = checkMarkColor,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp),
                compact = true,
            )
        }
    }
}

@Composable
private fun CratTestHeader(
    mode: CratSampleMode,
    state: CratTestSessionState,
    isActive: Boolean,
) {
    // Guards against dividing by zero when there are no items; for example, 3 completed of 12
    // gives 0.25.
    val progress = if (state.totalItems <= 0) {
        0f
    } else {
        state.completedCount.toFloat() / state.totalItems.toFloat()
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AppSectionHeader(title = mode.title)
        // While active, the hint is the current speech object's prompt prefix; otherwise a fixed
        // note is shown.
        AppInlineInfo(text = if (isActive) state.speechObject.promptPrefix else "测试完成后将进入评测页")
        androidx.compose.material3.LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Picks one of three bodies: the word selection sheet for REC mode, a placeholder when there are
 * no entries, or otherwise the cell grid.
 */
@Composable
private fun CratTestPaper(
    mode: CratSampleMode,
    entries: List<CratTestEntry>,
    currentIndex: Int,
    isActive: Boolean,
    isSpeaking: Boolean,
    vocabularySelectionState: CratVocabularySelectionState,
    statusMessage: String?,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onVocabularySelectionChange: (CratVocabularySelectionState) -> Unit,
    onEntryClicked: (CratTestEntry) -> Unit,
) {
    // The word selection paper scrolls on its own, so it is not nested in the scrolling grid column.
    if (mode == CratSampleMode.REC) {
        AppPanelSurface(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
        ) {
            CratTestWordSelectionPaper(
                words = Ctest.vocabulary,
                isActive = isActive && !isSpeaking,
                selectionState = vocabularySelectionState,
                rubyDisplayStyle = rubyDisplayStyle,
                pinyinScheme = pinyinScheme,
                onSelectionChange = onVocabularySelectionChange
            )
        }
        // Returning here keeps the REC branch from also drawing the grid below.
        return
    }

    if (entries.isEmpty()) {
        AppPanelSurface(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
        ) {
            Text(
                text = "暂无测试内容",
                modifier = Modifier.padding(CratLayoutConstants.contentPadding),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // This return also guarantees that entries is non-empty for the grid code below.
        return
    }

    AppPanelSurface(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
    ) {
        // The grid's row and column counts depend on the mode's kind, not on how many entries
        // there are.
        val layout = CratLayoutConstants.testPaperLayout(mode.kind)
        // One scroll state is shared by every row, so all rows scroll sideways together like a
        // single table.
        val rowScroll = rememberScrollState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(CratLayoutConstants.contentPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(CratLayoutConstants.moduleGap),
        ) {
            if (!statusMessage.isNullOrEmpty()) {
                Text(
                    text = statusMessage,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            repeat(layout.rows) { rowIndex ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rowScroll),
                    horizontalArrangement = Arrangement.spacedBy(CratLayoutConstants.cellGap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    repeat(layout.columns) { columnIndex ->
                        val flatIndex = rowIndex * layout.columns + columnIndex
                        CratTestCellView(
                            modifier = Modifier,
                            mode = mode,
                            entry = entries.getOrElse(flatIndex) { entries.first() },
                            isChecked = flatIndex in entries.indices && flatIndex < currentIndex,
                            isExpanded = flatIndex == currentIndex,
                            isFocused = flatIndex == currentIndex,
                            isVisible = flatIndex in 0..currentIndex,
                            isHighlighted = false,
                            style = rubyDisplayStyle,
                            scheme = pinyinScheme,
                            onClick = {
                                entries.getOrNull(flatIndex)?.let(onEntryClicked)
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CratTestReviewCard(
    entry: CratTestEntry,
    modifier: Modifier,
    isChecked: Boolean,
    isExpanded: Boolean,
    isFocused: Boolean,
    style: RubyTokenDisplayStyle,
    scheme: RubyPinyinScheme,
    onClick: () -> Unit
) {
    val checkMarkColor = CratSemanticColors.cellCheckMark(isChecked)
    val progress = when {
        isFocused -> 0.74f
        isChecked -> 0.58f
        isExpanded -> 0.42f
        else -> 0.18f
    }

    AppPanelSurface(modifier = modifier.clickable(onClick = onClick)) {
        Column(
            modifier = Modifier.padding(CratLayoutConstants.panelPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TokenDisplay(
                    token = entry.cgroup.cgroupText,
                    jyutping = entry.cgroup.jyutping,
                    scheme = scheme,
                    primaryFontSize = 38.sp,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    displayStyle = style,
                    modifier = Modifier.padding(top = 2.dp),
                )
                if (isChecked) {
                    CratAnnotationTextBadge(
                        text = "√",
                        color = checkMarkColor,
                        modifier = Modifier,
                        compact = true,
                    )
                }
            }

            androidx.compose.material3.LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Shows the formatted elapsed time and a single button that is stop while running and start
 * otherwise.
 */
@Composable
private fun CratTestToolbar(
    state: CratTestSessionState,
    isRunning: Boolean,
    onStart: () -> Unit,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.82f),
                androidx.compose.foundation.shape.CircleShape,
            )
            .border(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant,
                androidx.compose.foundation.shape.CircleShape,
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // elapsedSeconds comes from the service state, so the timer advances only as the
            // service updates it.
            Text(
                text = formatTimer(state.elapsedSeconds),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "计时",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (isRunning) {
            Button(onClick = onStop) { Text("结束测试") }
        } else {
            Button(onClick = onStart, enabled = enabled) { Text("开始") }
        }
    }
}

/**
 * Shows every vocabulary word as a square tile that toggles its text in and out of the selected
 * set, with three looks: selected, eligible and ineligible.
 */
@Composable
private fun CratTestWordSelectionPaper(
    words: List<WordEntry>,
    isActive: Boolean,
    selectionState: CratVocabularySelectionState,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onSelectionChange: (CratVocabularySelectionState) -> Unit,
) {
    val selectionSet = selectionState.selectedWords
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(CratLayoutConstants.contentPadding)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "从整页词语表中直接圈选双字词，已圈选内容会自动记录。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The lazy grid sits inside a vertically scrolling column, so it needs a bounded height; a
        // lazy grid cannot measure against unbounded height.
        LazyVerticalGrid(
            modifier = Modifier
                .fillMaxWidth()
                .height(920.dp),
            columns = GridCells.Adaptive(minSize = 72.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(words) { entry ->
                val isSelected = entry.text in selectionSet
                // While the paper is inactive every word counts as eligible; while active, only
                // texts of two or more characters do.
                val isEligible = !isActive || entry.text.length >= 2
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            if (isSelected) {
                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.9f)
                            } else if (isEligible) {
                                MaterialTheme.colorScheme.surface
                            } else {
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                            },
                        )
                        .border(
                            if (isSelected) 1.4.dp else 1.dp,
                            if (isSelected) {
                                MaterialTheme.colorScheme.primary
                            } else if (isEligible) {
                                Color.Transparent
                            } else {
                                MaterialTheme.colorScheme.outlineVariant
                            },
                            RoundedCornerShape(14.dp),
                        )
                        .clickable {
                            // A tap on an ineligible tile passes the unchanged set; otherwise it
                            // removes or adds this text, and copy keeps the other fields of the
                            // state.
                            val nextSelection = if (!isEligible) {
                                selectionSet
                            } else if (isSelected) {
                                selectionSet - entry.text
                            } else {
                                selectionSet + entry.text
                            }
                            // Selection is hoisted: the tile only reports the new state, and the
                            // screen stores it and later hands it to finish.
                            onSelectionChange(selectionState.copy(selectedWords = nextSelection))
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    TokenDisplay(
                        token = entry.text,
                        jyutping = entry.jyutping,
                        scheme = pinyinScheme,
                        primaryFontSize = 26.sp,
                        contentColor = if (isSelected) {
                            MaterialTheme.colorScheme.onPrimaryContainer
                        } else if (isEligible) {
                            MaterialTheme.colorScheme.onSurface
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        displayStyle = rubyDisplayStyle,
                    )
                }
            }
        }
    }
}
