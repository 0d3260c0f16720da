/*
 * Builds the full-screen listening player and its two sheets on top of a
 * ListeningPlaybackController. ListeningPlayerScreen holds the subtitle preferences as a
 * MutableState, loaded once from AudioContentSettingsStore. Its value drives ListeningTranscript,
 * and the same state object goes to ListeningSubtitleSheet. The sheet's switches write through
 * updateListeningSubtitlePreferences, so the transcript recomposes at once and the choice is also
 * saved in the store. ListeningPlayerProgress and ListeningPlayerControls read position, duration,
 * mode and flags from the controller and send seeks and commands back through it.
 * activeParagraphIndex picks the highlighted line here and in the mini player.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.audio.AudioContentSettingsStore
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.audio.AudioSubtitlePreferences
import top.solriza.yyp.features.audio.AudioSubtitlePreferencesScope
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

/** The listening pages keep their subtitle settings with the audio pages'. */
internal val ListeningSubtitlePreferencesScope: AudioSubtitlePreferencesScope = AudioSubtitlePreferencesScope.audioContent()

/**
 * The full player (route /listening/player, and over the listening pages from the mini player):
 * the playing line highlighted in the transcript (tap a line to seek to it), the slider, previous,
 * play/pause and next, the playback mode, the queue sheet and the subtitle settings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListeningPlayerScreen(
    playback: ListeningPlaybackController,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val settingsStore = remember(context) { AudioContentSettingsStore(context) }
    // Loaded once per store. Later changes come only from the subtitle sheet, which updates this
    // state directly instead of reloading it.
    val preferences = remember(settingsStore) {
        mutableStateOf(settingsStore.loadSubtitlePreferences(ListeningSubtitlePreferencesScope))
    }
    // Both sheets are drawn after the main Column, so they can open even when the page shows only
    // the nothing-playing message.
    var showQueue by remember { mutableStateOf(false) }
    var showSubtitleSheet by remember { mutableStateOf(false) }
    // Read once per recomposition and shared by the title block and the transcript. It may be null
    // while a queue exists, and then the queue item's title stands in.
    val track = playback.currentTrack

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF16243A), Color(0xFF0B111C)))),
    ) {
        CenterAlignedTopAppBar(
            title = { YypTopBarTitle(playback.playlistTitle, color = Color.White) },
            navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
            actions = {
                IconButton(onClick = { showSubtitleSheet = true }, content = moreIcon)
            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent,
                navigationIconContentColor = Color.White,
                actionIconContentColor = Color.White,
            ),
        )
        // With no active queue, the page shows the controller's error or a nothing-playing
        // message, and return@Column skips the title, transcript and controls. The top bar above
        // is kept, so back and the settings button still work.
        if (!playback.hasActiveQueue) {
            Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(
                    text = playback.errorMessage.ifBlank { AppStrings.get(R.string.listening_nothing_playing) },
                    color = Color.White.copy(alpha = 0.72f),
                    textAlign = TextAlign.Center,
                )
            }
            return@Column
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = track?.displayTitle ?: playback.currentItem?.displayTitle.orEmpty(),
                color = Color.White,
                fontSize = yypScaledText(22.sp),
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle is dropped entirely instead of leaving an empty line under the
            // title.
            val subtitle = track?.displaySubtitle.orEmpty()
            if (subtitle.isNotBlank()) {
                Text(text = subtitle, color = Color.White.copy(alpha = 0.64f), fontSize = yypScaledText(14.sp))
            }
        }
        // Weight 1f gives the transcript all the height left between the title block and the
        // progress and controls below.
        ListeningTranscript(
            playback = playback,
            track = track,
            preferences = preferences.value,
            modifier = Modifier.weight(1f),
        )
        // Shown above the slider whenever errorMessage is not blank. The row stays until the
        // controller reports a blank message again.
        if (playback.errorMessage.isNotBlank()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = playback.errorMessage,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFFF8A80),
                    fontSize = yypScaledText(13.sp),
                )
                TextButton(onClick = playback::clearError, content = textButtonLabelFirst)
            }
        }
        ListeningPlayerProgress(playback)
        ListeningPlayerControls(playback = playback, onShowQueue = { showQueue = true })
    }

    if (showQueue) {
        ModalBottomSheet(onDismissRequest = { showQueue = false }) {
            // Read when the sheet composes. Each row gets the whole list and its index, not the
            // item itself.
            val queue = playback.queue
            // Remembered once, so every queue row gets the same lambda for hiding the sheet.
            val onDismiss = remember { { showQueue = false } }
            Text(
                text = AppStrings.get(R.string.media_d319af5a7023),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                fontWeight = FontWeight.SemiBold,
            )
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 24.dp),
            ) {
                // Rows are keyed by each item's uuid, so uuids must be unique within the queue.
                // All rows share QueueRowContentType.
                items(
                    count = queue.size,
                    key = QueueItemKeyAt({ it.uuid }, queue),
                    contentType = QueueItemContentTypeAt({ QueueRowContentType }, queue),
                ) { index -> ListeningQueueItemRow(queue, index, playback, onDismiss) }
            }
        }
    }
    // The sheet gets the state object itself, not its value, so its changes reach the transcript
    // through preferences.value.
    if (showSubtitleSheet) {
        ListeningSubtitleSheet(
            settingsStore = settingsStore,
            preferences = preferences,
            onDismiss = { showSubtitleSheet = false },
        )
    }
}

/**
 * The track's lines, the playing one highlighted and kept in view when auto-scroll is on; a
 * check-in's overall translation follows its lines.
 */
@Composable
private fun ListeningTranscript(
    playback: ListeningPlaybackController,
    track: ListeningResolvedTrack?,
    preferences: AudioSubtitlePreferences,
    modifier: Modifier,
) {
    val paragraphs = track?.paragraphs.orEmpty()
    // Follows the same rule as the mini player: the last timed line that has started, or -1 before
    // any.
    val activeIndex = activeParagraphIndex(paragraphs, playback.positionMilliseconds)
    val listState = rememberLazyListState()
    // Keyed on the track id, the active line and autoScroll. Switching autoScroll on scrolls
    // straight to the current line, and a new track scrolls even when its active index equals the
    // old one. With autoScroll off, or with activeIndex at -1, the list stays where the user left
    // it.
    LaunchedEffect(track?.itemId, activeIndex, preferences.autoScroll) {
        if (preferences.autoScroll && activeIndex >= 0) listState.animateScrollToItem(activeIndex)
    }
    // Rebuilt on each recomposition from the active index and the pinyin and sentence-translation
    // switches, so a toggle in the sheet shows at once.
    val itemContent = AlignedTranscriptItemContent(
        items = paragraphs,
        activeParagraph = activeIndex,
        playback = playback,
        showPinyin = preferences.showPinyin,
        showTranslation = preferences.showSentenceTranslation,
    )
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each key starts with the list index, so duplicate paragraph ids still give distinct
        // keys.
        items(
            count = paragraphs.size,
            key = AlignedTranscriptItemKey({ index, paragraph -> "$index:${(paragraph as AudioSubtitleParagraph).id}" }, paragraphs),
            contentType = AlignedTranscriptContentType(paragraphs),
        ) { index -> itemContent(this, index) }
        // Added as one extra item after the last line. It appears only when sentence translations
        // are on and the track has non-blank overall text. Auto-scroll never targets it, because
        // activeIndex points only into paragraphs.
        val overallTranslation = track?.overallTranslation.orEmpty()
        if (preferences.showSentenceTranslation && overallTranslation.isNotBlank()) {
            item {
                Text(
                    text = overallTranslation,
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
private fun ListeningPlayerProgress(playback: ListeningPlaybackController) {
    // While the thumb is held the slider follows the finger; the seek happens on release.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    // At least 1 ms so the range 0f..duration is never empty. The position is then clamped into
    // it, so a reported 61000 ms against a 60000 ms duration shows 60000.
    val duration = playback.durationMilliseconds.coerceAtLeast(1L).toFloat()
    val position = (dragPosition ?: playback.positionMilliseconds.toFloat()).coerceIn(0f, duration)
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
        Slider(
            value = position,
            onValueChange = { dragPosition = it },
            onValueChangeFinished = {
                dragPosition?.let { playback.seekTo(it.toLong()) }
                dragPosition = null
            },
            valueRange = 0f..duration,
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.White.copy(alpha = 0.24f),
            ),
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // The elapsed label uses the same clamped position as the slider, so while dragging it
            // previews the time the seek will go to. The total label uses the raw duration.
            Text(ListeningDurationFormatter.clock(position.toLong()), color = Color.White.copy(alpha = 0.64f), fontSize = 12.sp)
            Text(ListeningDurationFormatter.clock(playback.durationMilliseconds), color = Color.White.copy(alpha = 0.64f), fontSize = 12.sp)
        }
    }
}

@Composable
private fun ListeningPlayerControls(playback: ListeningPlaybackController, onShowQueue: () -> Unit) {
    // One color set for the small buttons, so their icons draw in white.
    val white = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 28.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val mode = playback.playbackMode
        // The action is remembered per controller. The icon and its description follow the
        // playbackMode read just above.
        IconButton(onClick = remember(playback) { CyclePlaybackModeAction(playback) }, colors = white) {
            Icon(
                imageVector = when (mode) {
                    ListeningPlaybackMode.Shuffle -> Icons.Rounded.Shuffle
                    ListeningPlaybackMode.RepeatAll -> Icons.Rounded.Repeat
                    ListeningPlaybackMode.RepeatOne -> Icons.Rounded.RepeatOne
                },
                contentDescription = mode.title,
            )
        }
        IconButton(onClick = remember(playback) { PreviousAction(playback) }, content = previousButtonIcon)
        // The large round play button. While preparing it shows a spinner and ignores taps;
        // otherwise it shows pause while playing and play when not.
        Box(
            modifier = Modifier
                .size(68.dp)
                .clip(CircleShape)
                .background(Color.White)
                .clickable(enabled = !playback.isPreparing, onClick = remember(playback) { TogglePlayPauseAction(playback) }),
            contentAlignment = Alignment.Center,
        ) {
            // isPreparing is checked first, so the spinner shows even if isPlaying is still true.
            when {
                playback.isPreparing -> CircularProgressIndicator(modifier = Modifier.size(26.dp), color = AppColors.brand, strokeWidth = 2.5.dp)
                playback.isPlaying -> Icon(Icons.Rounded.Pause, AppStrings.get(R.string.media_130448bce675), Modifier.size(34.dp), tint = Color(0xFF16243A))
                else -> Icon(Icons.Rounded.PlayArrow, AppStrings.get(R.string.media_a661761ba755), Modifier.size(36.dp), tint = Color(0xFF16243A))
            }
        }
        IconButton(onClick = remember(playback) { NextAction(playback) }, content = nextButtonIcon)
        IconButton(onClick = onShowQueue, content = queueIcon)
    }
}

/** The listening subtitle settings: which lines the transcript and rolling subtitle show. */
@Composable
internal fun ListeningSubtitleSheet(
    settingsStore: AudioContentSettingsStore,
    preferences: MutableState<AudioSubtitlePreferences>,
    onDismiss: () -> Unit,
) {
    // Remembered per store and state object, so all four switches share one update action that
    // writes under ListeningSubtitlePreferencesScope.
    val onChange = remember(settingsStore, preferences) {
        UpdateSubtitlePreferencesAction(settingsStore, ListeningSubtitlePreferencesScope, preferences)
    }
    // Each switch copies this snapshot with one field changed, so the other three settings keep
    // their current values.
    val current = preferences.value
    // skipPartiallyExpanded opens the sheet fully at once.
    YypSettingsSheet(title = AppStrings.get(R.string.media_140a1e618fbd), onDismiss = onDismiss, skipPartiallyExpanded = true) {
        YypSettingsSection(title = AppStrings.get(R.string.media_102d692a3bd2)) {
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_e2b78cb8bdae),
                checked = current.showPinyin,
                onCheckedChange = { onChange(current.copy(showPinyin = it)) },
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_ead3a7db071c),
                checked = current.showWordTranslation,
                onCheckedChange = { onChange(current.copy(showWordTranslation = it)) },
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_eaf0ba4a53df),
                checked = current.showSentenceTranslation,
                onCheckedChange = { onChange(current.copy(showSentenceTranslation = it)) },
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_1611049c44b4),
                checked = current.autoScroll,
                onCheckedChange = { onChange(current.copy(autoScroll = it)) },
            )
        }
    }
}

/** Shows and keeps a change made in the subtitle sheet. */
internal fun updateListeningSubtitlePreferences(
    settingsStore: AudioContentSettingsStore,
    scope: AudioSubtitlePreferencesScope,
    preferences: MutableState<AudioSubtitlePreferences>,
    value: AudioSubtitlePreferences,
) {
    // The state gets the normalized value first, so the sheet and the transcript recompose with
    // it. The store then saves the value under the given scope.
    preferences.value = value.normalized()
    settingsStore.saveSubtitlePreferences(value, scope)
}

/**
 * The line being played: the last one that has started by [positionMilliseconds], or -1 before
 * the first. Lines without a time range are passed over.
 */
internal fun activeParagraphIndex(paragraphs: List<AudioSubtitleParagraph>, positionMilliseconds: Long): Int =
    paragraphs.indexOfLast { it.hasPlaybackRange && it.startMilliseconds <= positionMilliseconds }

/**
 * One content type for every queue row, so the lazy list can reuse any row's composition for
 * another.
 */
private const val QueueRowContentType = "queue-item"
