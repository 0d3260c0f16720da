/*
 * Builds two parts of the video episode detail screen from state holders that the caller owns: the
 * player bar with its action callbacks, and the adaptive container for the rest of the content.
 * The player bar function reads the loaded detail and the loop indexes, then wraps saving, going
 * back, seeking and loop control in remembered lambdas. These lambdas pass the shared holders to
 * helper functions that read and write them. The container function only adds modifiers and
 * forwards every holder, the box scope and the adaptive info to the next builder.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.YypAdaptiveBox

// Player bar section of the video episode detail screen and the adaptive layout
// that wraps the screen content.

@Composable
internal fun videoEpisodeDetailScreenLambda81(
    detailState: MutableState<VideoEpisodeDetail?>,
    playbackController: VideoEpisodePlaybackController,
    scope: CoroutineScope,
    session: AuthSession,
    onSaved: () -> Unit,
    service: VideoEpisodeService,
    subtitleController: MediaSubtitleWordPlaybackController,
    onNext: () -> Unit,
    loopStartIndex: MutableIntState,
    loopEndIndex: MutableIntState,
    loopCount: MutableIntState,
    favoriteState: MutableState<VideoEpisodeFavoriteState>,
    favoriteBusy: MutableState<Boolean>,
    message: MutableState<*>,
    loopStartMs: MutableLongState,
    loopEndMs: MutableLongState,
    position: MutableState<*>,
    duration: MutableState<*>,
    loopStopSignal: MutableState<*>,
    showLoopSelect: MutableState<Boolean>,
) {
    // While no detail is loaded this returns before building any callbacks, so the player bar is
    // absent until detail holds a value.
    val detail = detailState.value ?: return
    // The label depends on the loop start index, end index and count; reading intValue here
    // recomposes this bar when any of them changes.
    val loopStatus = videoLoopStatusLabel(loopStartIndex.intValue, loopEndIndex.intValue, loopCount.intValue)
    // Only these four keys rebuild the lambda; the holders it captures are read when the save
    // runs, not when the lambda is built.
    val primaryAction = remember(scope, session, onSaved, service) {
        {
            // The save is launched in the caller's scope, so the click returns at once while
            // saveVideoCard suspends.
            scope.launch {
                saveVideoCard(session, onSaved, service, detailState, favoriteBusy, favoriteState, message)
            }
            // The explicit Unit makes the lambda a () -> Unit that fits onSaveCard, instead of
            // returning the launched Job.
            Unit
        }
    }
    val previous = remember(subtitleController, playbackController, onNext) {
        {
            // The previous action gets the loop, position, duration and message holders along with
            // onNext, so the helper can change all of them.
            videoEpisodeDetailScreenPlayPrevious(subtitleController, onNext, playbackController, detailState, loopStartIndex, loopStartMs, loopEndMs, loopEndIndex, loopCount, position, duration, loopStopSignal, message)
        }
    }
    val seekTo = remember(subtitleController, playbackController) {
        { value: Long ->
            subtitleController.stop()
            // A seek first stops subtitle word playback, then the loop, and only then moves the
            // player; the loop-stop call passes false here, where the stop action passes true.
            videoEpisodeDetailScreenStopLoop(playbackController, loopStartIndex, loopStartMs, loopEndMs, loopEndIndex, loopCount, position, duration, detailState, loopStopSignal, false)
            playbackController.seekTo(value)
        }
    }
    // This remember has no keys, so the lambda keeps the showLoopSelect holder from the first
    // composition.
    val showLoopDialog = remember { { showLoopSelect.value = true } }
    val hideLoopDialog = remember(playbackController) {
        {
            // Uses the same stop routine as seeking, but with true as the last argument.
            videoEpisodeDetailScreenStopLoop(playbackController, loopStartIndex, loopStartMs, loopEndMs, loopEndIndex, loopCount, position, duration, detailState, loopStopSignal, true)
        }
    }
    // The favorite holders are read as plain values here, so the bar recomposes when a save
    // changes them.
    VideoEpisodePlayerBar(
        detail = detail,
        playbackController = playbackController,
        loopStatus = loopStatus,
        favoriteState = favoriteState.value,
        favoriteBusy = favoriteBusy.value,
        onSaveCard = primaryAction,
        onPrevious = previous,
        onSeekTo = seekTo,
        onLoopClick = showLoopDialog,
        onStopLoop = hideLoopDialog,
    )
}

@Composable
internal fun videoEpisodeDetailScreenLambda82(
    playbackController: VideoEpisodePlaybackController,
    listState: LazyListState,
    tokenStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    subtitleController: MediaSubtitleWordPlaybackController,
    onNext: () -> Unit,
    detailState: MutableState<*>,
    subtitleCues: MutableState<*>,
    selectedWord: MutableState<*>,
    wordSheetVisible: MutableState<*>,
    showLoopSelect: MutableState<*>,
    message: MutableState<*>,
    activeCueIndex: MutableIntState,
    pendingScroll: MutableState<*>,
    loopStartIndex: MutableIntState,
    loopEndIndex: MutableIntState,
    loopStopSignal: MutableState<*>,
    loopStartMs: MutableLongState,
    loopEndMs: MutableLongState,
    loopCount: MutableIntState,
    loopPlayedCount: MutableIntState,
    position: MutableState<*>,
    duration: MutableState<*>,
    innerPadding: PaddingValues,
) {
    // Padding comes before background, so the detail background fills only the area inside
    // innerPadding; `this` passes the box's content scope on with adaptiveInfo.
    YypAdaptiveBox(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .background(getVideoDetailBackground()),
    ) { adaptiveInfo ->
        videoEpisodeDetailScreenLambda82_0(
            playbackController, listState, tokenStyle, pinyinScheme, readingSizeSettings, subtitleController,
            onNext, detailState, subtitleCues, selectedWord, wordSheetVisible, showLoopSelect, message,
            activeCueIndex, pendingScroll, loopStartIndex, loopEndIndex, loopStopSignal, loopStartMs, loopEndMs,
            loopCount, loopPlayedCount, position, duration, this, adaptiveInfo,
        )
    }
}
