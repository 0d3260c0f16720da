/*
 * Lays out the Jyutping basics lesson screen: a top bar with a back button, a segmented control, a
 * grid of sound cards and a bottom bar for play count, continuous playback and check-in. The
 * caller owns every playback state holder. They are threaded both into the bottom-bar handlers and
 * into the grid's item factory, so all controls share one player, job, waiter and current item.
 * The available width picks the layout. Below 600dp the bottom bar fills the Scaffold slot. At
 * 600dp or more it is drawn over the page, and the grid leaves room beneath its last row.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.YypUiMetrics

@Composable
internal fun BoxWithConstraintsScope.JyutpingBasicsScreenContent(
    group: JyutpingLessonGroup,
    onBack: () -> Unit,
    showSheet: MutableState<Boolean>,
    player: RemoteSpeechAudioPlayer,
    scope: CoroutineScope,
    playTimes: MutableState<Int>,
    currentScriptMode: State<ContentScriptMode>,
    onOpenCheckin: () -> Unit,
    playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    playbackError: MutableState<String>,
    segmentIndex: MutableState<Int>,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentItemId: MutableState<String>,
    metrics: YypUiMetrics,
    listState: LazyGridState,
    mode: ContentScriptMode,
) {
    // maxWidth comes from the BoxWithConstraintsScope receiver. For example, 599dp keeps the
    // Scaffold bottom bar, while 600dp floats the bar and also switches the grid to wider cells
    // and a larger bottom padding.
    val useTwoColumns = maxWidth >= 600.dp
    val screenBackground = pageBackground
    // Zero content insets stop the Scaffold from adding system-bar padding. innerPadding then
    // reflects only the top bar and, in narrow layouts, the bottom bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    YypTopBarTitle(group.title)
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = topSurface),
            )
        },
        containerColor = screenBackground,
        contentWindowInsets = WindowInsets(0.dp),
        bottomBar = {
            if (!useTwoColumns) {
                // Arguments are positional. This call differs from the floating copy below only in
                // its fifth argument (false here, true there). The fourth argument is true only
                // while the segment at index 2 is selected. Both handler factories run on each
                // recomposition, building callbacks over the same state holders.
                JyutpingBasicsBottomBar(
                    playTimes.value,
                    playbackMode.value == JyutpingBasicsPlaybackMode.Continuous,
                    playbackError.value,
                    segmentIndex.value == 2,
                    false,
                    { showSheet.value = true },
                    ToggleContinuousPlaybackFirst(group, scope, playbackMode, player, playbackJob, playbackWaiter, currentItemId, playbackError, playTimes, currentScriptMode),
                    OpenCheckinFirst(onOpenCheckin, player, playbackJob, playbackWaiter, playbackMode, currentItemId),
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(pageBackground)
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Shares topSurface with the app bar's container color, so the segmented control reads
            // as part of the header.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = topSurface,
                shadowElevation = 1.dp,
            ) {
                // The horizontal padding rule matches the grid container below, keeping the
                // control and the cards aligned on both narrow and wide viewports.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = if (metrics.isNarrowViewport) metrics.pageHorizontalPadding else 18.dp,
                            vertical = metrics.scaled(12.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Selecting a segment writes segmentIndex directly. The bottom bar reads that
                    // same state, so it recomposes on every change. The 760dp cap matches the
                    // grid's width cap.
                    JyutpingGroupSegmentedControl(
                        segmentIndex.value,
                        { segmentIndex.value = it },
                        Modifier.widthIn(max = 760.dp)
                    )
                }
            }

            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = if (metrics.isNarrowViewport) metrics.pageHorizontalPadding else 18.dp,
                    ),
                contentAlignment = Alignment.TopCenter,
            ) {
                JyutpingBasicsScreenBody(group, listState, playbackWaiter, currentItemId, metrics, playbackJob, playbackMode, player, scope, playTimes, useTwoColumns, mode, playbackError)
            }
        }
    }

    // On wide layouts the bottom bar is drawn over the page, anchored to its bottom edge.
    if (useTwoColumns) {
        // align(BottomCenter) is available because the receiver is a BoxWithConstraintsScope.
        // Being composed after the Scaffold, this box is drawn on top of the page content.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
        ) {
            JyutpingBasicsBottomBar(
                playTimes.value,
                playbackMode.value == JyutpingBasicsPlaybackMode.Continuous,
                playbackError.value,
                segmentIndex.value == 2,
                true,
                { showSheet.value = true },
                ToggleContinuousPlaybackFirst(group, scope, playbackMode, player, playbackJob, playbackWaiter, currentItemId, playbackError, playTimes, currentScriptMode),
                OpenCheckinFirst(onOpenCheckin, player, playbackJob, playbackWaiter, playbackMode, currentItemId),
            )
        }
    }
}

/**
 * The group's sound cards in a grid, capped at the segment control's width. On wide layouts the
 * bottom bar floats over the page, so the grid keeps room below its last row.
 */
@Composable
internal fun JyutpingBasicsScreenBody(
    group: JyutpingLessonGroup,
    listState: LazyGridState,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentItemId: MutableState<String>,
    metrics: YypUiMetrics,
    playbackJob: MutableState<Job?>,
    playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    player: RemoteSpeechAudioPlayer,
    scope: CoroutineScope,
    playTimes: MutableState<Int>,
    useTwoColumns: Boolean,
    mode: ContentScriptMode,
    playbackError: MutableState<String>,
) {
    // The item factory is built from the same state holders as the bottom bar. Each grid cell then
    // invokes it with its item scope and index, rather than holding its own playback state.
    val itemContent = JyutpingBasicsScreenItem(
        group.items, mode, player, group, scope, playTimes, currentItemId, playbackMode, playbackJob, playbackWaiter, playbackError,
    )
    // Adaptive cells fit as many columns as the minimum width allows. For example, at scale 1 a
    // 760dp-wide grid with 120dp cells and 10dp spacing gets (760+10)/(120+10) ≈ 5.9, which gives
    // 5 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = metrics.scaled(if (useTwoColumns) 120.dp else 96.dp)),
        state = listState,
        modifier = Modifier
            .widthIn(max = 760.dp)
            .fillMaxSize(),
        contentPadding = PaddingValues(
            top = metrics.scaled(14.dp),
            bottom = if (useTwoColumns) 112.dp else metrics.scaled(14.dp),
        ),
        horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
        verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
    ) {
        // Keys come from item ids, so ids within group.items must be unique, or the lazy grid
        // rejects the duplicate key. Stable keys keep each card's state attached to its item if
        // the list changes.
        items(count = group.items.size, key = { index -> group.items[index].id }) { index ->
            itemContent(this, index)
        }
    }
}
