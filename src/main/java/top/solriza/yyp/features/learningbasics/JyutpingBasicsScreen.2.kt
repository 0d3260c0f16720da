package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
    val currentMode by rememberUpdatedState(mode)
    val metrics = LocalYypUiMetrics.current
    val store = remember(context) { JyutpingBasicsSettingsStore(context) }
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()

    // Keyed on initialIndex, so a different initialIndex replaces the saved group.
    var groupIndex by rememberSaveable(initialIndex) {
        mutableStateOf(JyutpingLessonGroup.normalizeIndex(initialIndex))
    }
    var playTimes by rememberSaveable {
        mutableStateOf(store.loadPlayTimes())
    }
    var showPlayTimes by rememberSaveable { mutableStateOf(false) }
    var playbackMode by remember { mutableStateOf(JyutpingBasicsPlaybackMode.None) }
    var currentItemId by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }

    LearningLanguageEffect {
        message = ""
    }

    var playbackJob by remember { mutableStateOf<Job?>(null) }
    var playbackWaiter by remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    val group = JyutpingLessonGroup.groupAt(groupIndex)
    // Keyed on context, so one player lives for the screen. Each callback completes the pending
    // waiter (true when done, false on error) and clears it, so the next waiter starts fresh.
    val player = remember(context) {
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onDone = {
                playbackWaiter?.complete(true)
                playbackWaiter = null
            },
            onError = {
                message = it
                playbackWaiter?.complete(false)
                playbackWaiter = null
            },
        )
    }

    // Completing the waiter with false resumes anything still awaiting it instead of leaving it
    // suspended after the job is cancelled.
    fun stopPlayback() {
        playbackJob?.cancel()
        playbackJob = null
        playbackWaiter?.complete(false)
        playbackWaiter = null
        player.stop()
        playbackMode = JyutpingBasicsPlaybackMode.None
        currentItemId = ""
    }

    // Keeps the in-memory value and the stored value in step.
    fun updatePlayTimes(value: Int) {
        playTimes = value
        store.savePlayTimes(value)
    }

    // Switching lesson group stops any running playback and jumps back to the top of the grid.
    LaunchedEffect(groupIndex) {
        // This also runs on first composition, so the grid opens at the top.
        stopPlayback()
        gridState.scrollToItem(0)
    }
    // Repeats the teardown from stopPlayback but releases the player instead of stopping it, and
    // skips resetting UI state that is being disposed.
    DisposableEffect(player) {
        onDispose {
            playbackJob?.cancel()
            playbackJob = null
            playbackWaiter?.complete(false)
            playbackWaiter = null
            player.release()
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(getPageBackground()),
    ) {
    }

    if (showPlayTimes) {
        JyutpingPlayTimesSheet(
            playTimes = playTimes,
            onChange = ::updatePlayTimes,
            onDismiss = { showPlayTimes = false },
        )
    }
}
