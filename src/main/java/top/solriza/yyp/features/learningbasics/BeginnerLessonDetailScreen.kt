/*
 * Shows one beginner lesson as a grid of word cards above a bottom bar, and runs the lesson's
 * audio through state holders that the screen remembers and hands to the top-level playback
 * functions. Those holders are the mode, the current item id, a request counter, the running job
 * and an error message. Every start, toggle or check-in first calls stopBeginnerPlayback, which
 * bumps the counter, cancels the job and stops the player. Each new playback keeps the bumped
 * counter value, and when its coroutine ends, finishBeginnerPlayback resets the state only if no
 * later stop has changed the counter. Each word goes through playBeginnerItem, which resolves a
 * cached audio path, awaits the player and turns any failure except cancellation into an error
 * message and a false result.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioCache
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.bottomDockContentPadding

/**
 * One beginner lesson: its words as cards (Mandarin, Cantonese, jyutping) that play on a tap, and a
 * bottom bar with the speed choice, continuous play of the whole lesson and the check-in button.
 */
@Composable
fun BeginnerLessonDetailScreen(
    targetIndex: Int,
    onBack: () -> Unit,
    onOpenCheckin: () -> Unit,
) {
    val context = LocalContext.current
    val metrics = LocalYypUiMetrics.current
    val group = BeginnerLessonGroup.groupAt(targetIndex)
    // Remembered per context, so the same store instance serves both the initial speed load and
    // the dialog's saves.
    val store = remember(context) { BeginnerSettingsStore(context) }
    val scope = rememberCoroutineScope()
    // The saved speed is read from the store only on first composition. After that, only the speed
    // dialog changes it, and it writes both this state and the store.
    val speed = remember { mutableStateOf(store.loadSpeed()) }
    val showSpeedDialog = remember { mutableStateOf(false) }
    // Set to None by every stop and finish. Single and Continuous are set only by the two start
    // functions below.
    val playbackMode = remember { mutableStateOf(BeginnerPlaybackMode.None) }
    // Id of the word whose card is outlined as active. It is null when nothing plays.
    val currentItemId = remember { mutableStateOf<String?>(null) }
    // Counts stops. A playback coroutine keeps the value it started under and may clear the shared
    // state at its end only while the counter still holds that value.
    val playbackRequestId = remember { mutableStateOf(0) }
    // The running playback coroutine, or null when idle. Each stop cancels it before the next
    // playback is launched, so at most one is tracked at a time.
    val playbackJob = remember { mutableStateOf<Job?>(null) }
    // Shown above the bottom buttons when not blank. Each new single or continuous start sets it
    // back to null.
    val playbackError = remember { mutableStateOf<String?>(null) }
    LearningLanguageEffect { playbackError.value = null }

    // Remembered per context and passed to every playBeginnerItem call, which asks it for a local
    // path before playing.
    val audioCache = remember(context) { RemoteSpeechAudioCache(context) }
    // Each word is awaited on its own, so a failure is reported where it is awaited, not here.
    val sequencePlayer = remember(context) {
        RemoteSpeechSequencePlayer(
            context = context.applicationContext,
            onItemChanged = {},
            onPlaybackEnded = {},
            onPlaybackError = {},
        )
    }
    // Keyed on the player, so the disposal set up here runs when the screen leaves composition or
    // the remembered player changes.
    DisposableEffect(sequencePlayer) {
        PlaybackDisposable(sequencePlayer, playbackJob)
    }

    // Rebuilt on every recomposition with the current state holders. The grid below calls it once
    // per cell index.
    val itemContent = ItemContent(
        items = group.items,
        sequencePlayer = sequencePlayer,
        speed = speed,
        coroutineScope = scope,
        audioCache = audioCache,
        group = group,
        currentItemId = currentItemId,
        playbackMode = playbackMode,
        playbackRequestId = playbackRequestId,
        playbackJob = playbackJob,
        playbackError = playbackError,
    )

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(group.title) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsBeginnerLessonDetailScreen.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = LearningBasicsColors.surface),
            )
        },
        containerColor = LearningBasicsColors.groupedBackground,
        bottomBar = {
            Surface(color = LearningBasicsColors.bottomBarBackground, shadowElevation = 6.dp) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottomDockContentPadding(horizontal = metrics.pageHorizontalPadding)),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A null or blank message adds no line, so the bar shows only the button row.
                    playbackError.value?.takeIf { it.isNotBlank() }?.let { message ->
                        Text(message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The label shows the current speed. The dialog only changes the speed for
                        // words played after the choice.
                        OutlinedButton(onClick = { showSpeedDialog.value = true }) {
                            BottomBarIconText {
                                Icon(Icons.Filled.Speed, contentDescription = null, modifier = Modifier.size(18.dp))
                                Text(speed.value.label, maxLines = 1)
                            }
                        }
                        // Receives the speed State itself rather than its value, so a continuous
                        // run started here reads the latest speed for each word.
                        Button(
                            onClick = ToggleContinuousPlaybackAction(
                                group = group,
                                scope = scope,
                                playbackMode = playbackMode,
                                sequencePlayer = sequencePlayer,
                                playbackRequestId = playbackRequestId,
                                playbackJob = playbackJob,
                                currentItemId = currentItemId,
                                playbackError = playbackError,
                                audioCache = audioCache,
                                latestSpeed = speed,
                            ),
                        ) {
                            // Read during composition, so the icon and label switch between play
                            // and stop as soon as the mode changes.
                            val isContinuous = playbackMode.value == BeginnerPlaybackMode.Continuous
                            BottomBarIconText {
                                Icon(
                                    if (isContinuous) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                )
                                Text(
                                    AppStrings.get(
                                        if (isContinuous) R.string.learning_crat_char_learning_screen_91c9b2b1
                                        else R.string.learning_beginner_lesson_detail_screen_77648917
                                    ),
                                    maxLines = 1,
                                )
                            }
                        }
                        // Passes the same state holders as the stop path, so leaving for check-in
                        // also ends any playback in progress.
                        OutlinedButton(
                            onClick = OpenCheckinAction(
                                onOpenCheckin = onOpenCheckin,
                                sequencePlayer = sequencePlayer,
                                playbackRequestId = playbackRequestId,
                                playbackJob = playbackJob,
                                playbackMode = playbackMode,
                                currentItemId = currentItemId,
                            ),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = LearningBasicsColors.positiveGreen),
                            content = ComposableSingletonsBeginnerLessonDetailScreen.micButtonContent,
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        // Wider windows get more columns rather than wider cards.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = metrics.scaled(150.dp)),
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentPadding = PaddingValues(metrics.pageHorizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
        ) {
            // Cells are keyed by item id so each cell's state follows its word. Ids must be unique
            // within the lesson, because a lazy grid rejects duplicate keys.
            items(count = group.items.size, key = { index -> group.items[index].id }) { index ->
                itemContent(this, index)
            }
        }
    }

    // On a choice, the speed is saved to the store at once and the dialog closes. On a dismissal,
    // only the dialog closes.
    if (showSpeedDialog.value) {
        BeginnerSpeedDialog(
            selected = speed.value,
            onSelect = { chosen ->
                speed.value = chosen
                store.saveSpeed(chosen)
                showSpeedDialog.value = false
            },
            onDismiss = { showSpeedDialog.value = false },
        )
    }
}

/**
 * The speed picker. A change applies to the next word played: a running continuous play reads
 * the speed again for each word.
 */
@Composable
private fun BeginnerSpeedDialog(
    selected: BeginnerPlaybackSpeed,
    onSelect: (BeginnerPlaybackSpeed) -> Unit,
    onDismiss: () -> Unit,
) {
    // The confirm slot is left empty because tapping an option already applies it and closes the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.get(R.string.learning_beginner_speed_title)) },
        text = {
            Column {
                // Options are listed in the enum's declaration order, one selectable row each.
                BeginnerPlaybackSpeed.entries.forEach { option ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(selected = option == selected, role = Role.RadioButton) { onSelect(option) }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With onClick set to null, the whole row's selectable handles the tap and
                        // the radio only shows the state.
                        RadioButton(selected = option == selected, onClick = null)
                        Spacer(Modifier.width(12.dp))
                        Text(option.label, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsBeginnerLessonDetailScreen.textButtonLabel)
        },
    )
}

/**
 * A word card: the jyutping over the Cantonese word, with the Mandarin meaning below; the card of
 * the word being played is outlined in the brand colour.
 */
@Composable
internal fun BeginnerWordCard(
    item: BeginnerLessonItem,
    isActive: Boolean,
    onClick: () -> Unit,
) {
    val metrics = LocalYypUiMetrics.current
    val shape = RoundedCornerShape(10.dp)
    // Only the active card gets the brand border and the higher shadow, 4 dp instead of 1 dp.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = metrics.scaled(112.dp))
            .clickable(role = Role.Button, onClick = onClick),
        shape = shape,
        color = LearningBasicsColors.surface,
        border = BorderStroke(1.dp, if (isActive) LearningBasicsColors.brand else LearningBasicsColors.border),
        shadowElevation = if (isActive) 4.dp else 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = metrics.scaled(10.dp), vertical = metrics.scaled(12.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(4.dp)),
        ) {
            // The speaker icon takes the brand tint on the active card and the muted tint
            // elsewhere.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.VolumeUp,
                contentDescription = null,
                modifier = Modifier.size(metrics.scaled(18.dp)),
                tint = if (isActive) LearningBasicsColors.brand else LearningBasicsColors.iconMuted,
            )
            Text(item.p, style = MaterialTheme.typography.labelLarge, color = LearningBasicsColors.brand, textAlign = TextAlign.Center)
            Text(
                item.j,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = LearningBasicsColors.primaryText,
                textAlign = TextAlign.Center,
            )
            Text(item.c, style = MaterialTheme.typography.bodySmall, color = LearningBasicsColors.secondaryText, textAlign = TextAlign.Center)
        }
    }
}

/** A bottom-bar button's icon and label side by side. */
@Composable
internal fun RowScope.BottomBarIconText(content: @Composable RowScope.() -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * Plays one word. Tapping the word that is playing on its own stops it instead.
 */
internal fun startSinglePlayback(
    coroutineScope: CoroutineScope,
    playbackMode: MutableState<BeginnerPlaybackMode>,
    currentItemId: MutableState<String?>,
    sequencePlayer: RemoteSpeechSequencePlayer,
    playbackRequestId: MutableState<Int>,
    playbackJob: MutableState<Job?>,
    playbackError: MutableState<String?>,
    speed: MutableState<BeginnerPlaybackSpeed>,
    audioCache: RemoteSpeechAudioCache,
    group: BeginnerLessonGroup,
    initialItem: BeginnerLessonItem,
) {
    // This must be checked before the stop, because the stop clears the mode and the current item.
    // For example, if word A plays singly and A is tapped again, this is true, so playback stops
    // and nothing restarts. If B is tapped instead, A stops and B starts.
    val isPlayingThis = playbackMode.value == BeginnerPlaybackMode.Single && currentItemId.value == initialItem.id
    // A tap during continuous play also lands here. It ends the whole run and plays just the
    // tapped word.
    stopBeginnerPlayback(sequencePlayer, playbackRequestId, playbackJob, playbackMode, currentItemId)
    if (isPlayingThis) return
    // The counter is read after the stop's increment. For example, if the counter was 3, the stop
    // makes it 4 and this job keeps 4. A later tap bumps it to 5, so this job's finish changes
    // nothing.
    val requestId = playbackRequestId.value
    playbackError.value = null
    playbackMode.value = BeginnerPlaybackMode.Single
    currentItemId.value = initialItem.id
    // The speed is read once, when the coroutine body runs, so a change made mid-word does not
    // affect this word.
    playbackJob.value = coroutineScope.launch {
        playBeginnerItem(sequencePlayer, audioCache, group, initialItem, speed.value, playbackError)
        // This step runs after both success and failure. On cancellation, playBeginnerItem
        // rethrows, so it is skipped, and the stop that cancelled the job has already reset the
        // state.
        finishBeginnerPlayback(requestId, playbackRequestId, playbackJob, playbackMode, currentItemId)
    }
}

/**
 * Stops continuous play if it runs; otherwise plays every word of the lesson in order, with the
 * fixed gap between words, and stops at the first word that fails.
 */
internal fun toggleContinuousPlayback(
    group: BeginnerLessonGroup,
    scope: CoroutineScope,
    playbackMode: MutableState<BeginnerPlaybackMode>,
    sequencePlayer: RemoteSpeechSequencePlayer,
    playbackRequestId: MutableState<Int>,
    playbackJob: MutableState<Job?>,
    currentItemId: MutableState<String?>,
    playbackError: MutableState<String?>,
    audioCache: RemoteSpeechAudioCache,
    latestSpeed: State<BeginnerPlaybackSpeed>,
) {
    // This is the same order as in single play: read the mode, stop, then return if the tap meant
    // stop.
    val wasContinuous = playbackMode.value == BeginnerPlaybackMode.Continuous
    stopBeginnerPlayback(sequencePlayer, playbackRequestId, playbackJob, playbackMode, currentItemId)
    if (wasContinuous) return
    val requestId = playbackRequestId.value
    playbackError.value = null
    playbackMode.value = BeginnerPlaybackMode.Continuous
    playbackJob.value = scope.launch {
        // The current id moves word by word, so the active card outline follows the run.
        for ((index, item) in group.items.withIndex()) {
            currentItemId.value = item.id
            // The speed is read again for each word. A false result ends the run at the first
            // failing word and leaves its message shown.
            if (!playBeginnerItem(sequencePlayer, audioCache, group, item, latestSpeed.value, playbackError)) break
            // The gap is inserted only between words. For example, a lesson of 3 words waits after
            // index 0 and index 1, but not after index 2.
            if (index < group.items.lastIndex) delay(BeginnerContinuousPlaybackIntervalMillis)
        }
        // This step runs whether the loop finished or broke on a failure, and resets the state
        // only if no newer request has taken over.
        finishBeginnerPlayback(requestId, playbackRequestId, playbackJob, playbackMode, currentItemId)
    }
}

/** Stops the audio before the check-in page opens, so it does not play on behind it. */
internal fun openCheckin(
    onOpenCheckin: () -> Unit,
    sequencePlayer: RemoteSpeechSequencePlayer,
    playbackRequestId: MutableState<Int>,
    playbackJob: MutableState<Job?>,
    playbackMode: MutableState<BeginnerPlaybackMode>,
    currentItemId: MutableState<String?>,
) {
    // The stop runs before the callback, so no word keeps playing or updating state once the
    // check-in page opens.
    stopBeginnerPlayback(sequencePlayer, playbackRequestId, playbackJob, playbackMode, currentItemId)
    onOpenCheckin()
}

// A new request id makes any playback still finishing leave the state alone.
private fun stopBeginnerPlayback(
    sequencePlayer: RemoteSpeechSequencePlayer,
    playbackRequestId: MutableState<Int>,
    playbackJob: MutableState<Job?>,
    playbackMode: MutableState<BeginnerPlaybackMode>,
    currentItemId: MutableState<String?>,
) {
    // The counter is bumped first. Any coroutine still reaching finishBeginnerPlayback then sees a
    // different value and leaves the freshly reset state alone.
    playbackRequestId.value += 1
    // Cancelling ends the coroutine at its next cancellable suspension, such as the gap delay.
    // playBeginnerItem rethrows cancellation, so no error is recorded.
    playbackJob.value?.cancel()
    playbackJob.value = null
    sequencePlayer.stop()
    playbackMode.value = BeginnerPlaybackMode.None
    currentItemId.value = null
}

private fun finishBeginnerPlayback(
    requestId: Int,
    playbackRequestId: MutableState<Int>,
    playbackJob: MutableState<Job?>,
    playbackMode: MutableState<BeginnerPlaybackMode>,
    currentItemId: MutableState<String?>,
) {
    // A mismatch means a stop or a new start happened after this playback began. That request now
    // owns the mode, the current item and the job, so nothing is cleared here.
    if (playbackRequestId.value != requestId) return
    playbackJob.value = null
    playbackMode.value = BeginnerPlaybackMode.None
    currentItemId.value = null
}

/**
 * Downloads the word's recording at the chosen speed into the cache, then plays it and waits for
 * its end. A failed download or playback leaves the message in [playbackError] and returns false.
 */
private suspend fun playBeginnerItem(
    sequencePlayer: RemoteSpeechSequencePlayer,
    audioCache: RemoteSpeechAudioCache,
    group: BeginnerLessonGroup,
    item: BeginnerLessonItem,
    speed: BeginnerPlaybackSpeed,
    playbackError: MutableState<String?>,
): Boolean {
    // The try is used as an expression. On success, played is whatever playOneAndWait reports.
    val played = try {
        // The URL depends on the speed, so each speed of a word is fetched and cached separately.
        val path = audioCache.cachedPath(group.audioUrl(item, speed))
        sequencePlayer.playOneAndWait(
            AppMediaPlaybackSource(
                mediaId = "beginner-${group.index}-${item.id}-${speed.storageValue}",
                url = path,
                title = item.j,
                subtitleResourceId = group.mediaTitleResourceId,
                audioContentType = C.AUDIO_CONTENT_TYPE_SPEECH,
            )
        )
    } catch (error: CancellationException) {
        // Cancellation from a stop must propagate. Without this rethrow, the next catch would
        // swallow it and show an error message after a user's own stop.
        throw error
    } catch (error: Exception) {
        // Any other failure, from the download or from playback, counts as a failed word.
        false
    }
    // This covers both a caught exception and a false result returned by the player itself.
    if (!played) {
        playbackError.value = AppStrings.get(R.string.learning_beginner_lesson_detail_screen_74088529)
    }
    return played
}
