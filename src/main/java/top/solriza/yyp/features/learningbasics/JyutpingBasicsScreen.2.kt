/*
 * Builds the Jyutping basics lesson screen. It keeps the lesson group, repeat count, playback
 * mode, playing item and message in state holders and passes them to JyutpingBasicsScreenContent,
 * which reads and writes them. All audio goes through one RemoteSpeechAudioPlayer. Its end and
 * error callbacks complete the pending playbackWaiter with true or false, so code awaiting that
 * deferred learns how playback ended. The repeat count is loaded from JyutpingBasicsSettingsStore
 * and written back through updatePlayTimes when a value is picked in the sheet.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.LocalYypUiMetrics

@Composable
fun JyutpingBasicsScreen(
    initialIndex: Int = 0,
    onBack: () -> Unit,
    onOpenCheckin: () -> Unit,
) {
    val context = LocalContext.current
    val mode = rememberContentScriptMode()
    // The content gets this holder as well as the plain mode, so callbacks and coroutines that
    // outlive a recomposition read the latest script mode rather than the value they captured.
    val currentMode = rememberUpdatedState(mode)
    val metrics = LocalYypUiMetrics.current
    // The store is created again only when the context changes.
    val store = remember(context) { JyutpingBasicsSettingsStore(context) }
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()

    // Keyed on initialIndex, so a different initialIndex replaces the saved group. The state lives
    // in holders, because the content and the playback helpers write them.
    val groupIndex = rememberSaveable(initialIndex) {
        mutableStateOf(JyutpingLessonGroup.normalizeIndex(initialIndex))
    }
    val playTimes = rememberSaveable {
        // Because this is saveable, the store is read only on first composition; after recreation
        // the saved count is used instead.
        mutableStateOf(store.loadPlayTimes())
    }
    val showPlayTimes = rememberSaveable { mutableStateOf(false) }
    // These use plain remember, so playback mode, playing item and message reset on recreation,
    // unlike the group and the count.
    val playbackMode = remember { mutableStateOf(JyutpingBasicsPlaybackMode.None) }
    val currentItemId = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }

    LearningLanguageEffect {
        message.value = ""
    }

    val playbackJob = remember { mutableStateOf<Job?>(null) }
    val playbackWaiter = remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    // Looked up again on each recomposition, so it always follows the current index.
    val group = JyutpingLessonGroup.groupAt(groupIndex.value)
    // Clearing the waiter after completing it means a later callback finds no waiter and completes
    // nothing.
    val player = remember(context) {
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onPlaybackEnded = {
                playbackWaiter.value?.complete(true)
                playbackWaiter.value = null
            },
            onPlaybackError = {
                message.value = it
                playbackWaiter.value?.complete(false)
                playbackWaiter.value = null
            },
        )
    }

    // Switching lesson group stops any running playback and jumps back to the top of the grid.
    LaunchedEffect(groupIndex.value) {
        stopPlayback(player, playbackJob, playbackWaiter, playbackMode, currentItemId)
        gridState.scrollToItem(0)
    }
    // Cancels the job and the waiter and releases the player when the screen leaves.
    DisposableEffect(player) {
        PlaybackDisposableEffect(player, playbackJob, playbackWaiter)
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground),
    ) {
        JyutpingBasicsScreenContent(
            group = group,
            onBack = onBack,
            showSheet = showPlayTimes,
            player = player,
            scope = scope,
            playTimes = playTimes,
            currentScriptMode = currentMode,
            onOpenCheckin = onOpenCheckin,
            playbackMode = playbackMode,
            playbackError = message,
            segmentIndex = groupIndex,
            playbackJob = playbackJob,
            playbackWaiter = playbackWaiter,
            currentItemId = currentItemId,
            metrics = metrics,
            listState = gridState,
            mode = mode,
        )
    }

    // The sheet is composed only while the flag is set, and both picking a count and dismissing
    // clear it.
    if (showPlayTimes.value) {
        JyutpingPlayTimesSheet(
            playTimes = playTimes.value,
            // Picking a count saves it and closes the sheet.
            onSelect = { times ->
                selectPlayTimes({ updatePlayTimes(store, playTimes, it) }, times) { showPlayTimes.value = false }
            },
            onDismiss = { showPlayTimes.value = false },
        )
    }
}
