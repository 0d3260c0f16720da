package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.settings.ContentScriptMode

// Toggles continuous playback: stops it if it is running, otherwise plays every item of the
// group in order, each repeated the configured number of times.
internal fun toggleContinuousPlayback(
    group: JyutpingLessonGroup,
    scope: CoroutineScope,
    playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentItemId: MutableState<String>,
    playbackError: MutableState<String>,
    playTimes: MutableState<Int>,
    currentScriptMode: State<ContentScriptMode>,
) {
    if (playbackMode.value == JyutpingBasicsPlaybackMode.Continuous) {
        stopPlayback(player, playbackJob, playbackWaiter, playbackMode, currentItemId)
        return
    }

    // Any earlier playback is stopped first so only one job drives the player. The mode is set to
    // Continuous only after stopPlayback, which also receives playbackMode.
    stopPlayback(player, playbackJob, playbackWaiter, playbackMode, currentItemId)
    playbackError.value = ""
    playbackMode.value = JyutpingBasicsPlaybackMode.Continuous
    val items = group.items
    playbackJob.value = scope.launch {
        for ((index, item) in items.withIndex()) {
            currentItemId.value = item.id
            // The play count is read through a lambda, so playRepeated sees the setting at the
            // time it calls it, not the value at launch.
            val completed = playRepeated(
                player,
                playbackWaiter,
                currentItemId,
                playbackError,
                group,
                item,
                { playTimes.value },
            ) { repeatIndex ->
                jyutpingBasicsNowPlayingSource(group, item, index, repeatIndex, currentScriptMode.value)
            }
            // Playback was interrupted; stop going through the remaining items.
            if (!completed) {
                break
            }
        }
        // This runs both when every item finishes and after a break.
        finishPlayback(player, playbackJob, playbackWaiter, playbackMode, currentItemId)
    }
}

internal fun updatePlayTimes(
    store: JyutpingBasicsSettingsStore,
    playTimes: MutableState<Int>,
    times: Int,
) {
    // The normalized value is both shown and saved, so the stored and displayed counts always
    // agree.
    val normalized = JyutpingPlayTimes.normalize(times)
    playTimes.value = normalized
    store.savePlayTimes(normalized)
}

internal fun openCheckin(
    action: () -> Unit,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    currentItemId: MutableState<String>,
) {
    // Audio is stopped before the check-in action runs, so it doesn't keep playing behind it.
    stopPlayback(player, playbackJob, playbackWaiter, playbackMode, currentItemId)
    action()
}

/**
 * What the media centre shows for one pass of continuous playback: the sound's characters over the
 * group's title. The id holds the item's place and the pass, so every pass is a new media item and
 * its end is told apart from the one before.
 */
internal fun jyutpingBasicsNowPlayingSource(
    group: JyutpingLessonGroup,
    item: JyutpingLessonItem,
    index: Int,
    repeatIndex: Int,
    mode: ContentScriptMode,
): AppMediaPlaybackSource {
    return AppMediaPlaybackSource(
        mediaId = "jyutping-basics-${group.index}-$index-$repeatIndex-${item.id}",
        url = group.audioUrl(item),
        title = item.displayHanzi(mode),
        subtitleResourceId = group.mediaTitleResourceId,
    )
}
