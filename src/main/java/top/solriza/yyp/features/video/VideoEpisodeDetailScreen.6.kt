/*
 * Renders the body of the video episode detail screen from state holders owned by the caller. The
 * nullable detail decides the branch. Without a detail, a width-limited list shows a spinner, an
 * error panel with retry, or an empty-state panel. With a detail, the window's supporting-pane
 * support picks the two-pane or the single-column layout. Both layouts get the same current
 * values, and their callbacks write back into the same holders.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.core.ui.yypReadableWidth

// Adaptive content of the video episode detail screen: shows the loading, error or empty state
// until a detail is loaded, then picks the expanded or the single-column layout and wires their
// callbacks.
@Composable
internal fun BoxWithConstraintsScope.VideoEpisodeDetailAdaptiveContent(
    playbackController: VideoEpisodePlaybackController,
    listState: LazyListState,
    style: RubyTokenDisplayStyle,
    scheme: RubyPinyinScheme,
    settings: RubyReadingSizeSettings,
    subtitleController: MediaSubtitleWordPlaybackController,
    onVipRequired: () -> Unit,
    selectedUuid: MutableState<String>,
    selectedAccessToken: MutableState<String>,
    detailState: MutableState<VideoEpisodeDetail?>,
    supportingPaneState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String>,
    retryCountState: MutableIntState,
    subtitlePreferencesState: MutableState<VideoSubtitlePreferences>,
    firstIndexState: MutableIntState,
    secondIndexState: MutableIntState,
    playbackSessionState: MutableState<String>,
    progressState: MutableLongState,
    durationState: MutableLongState,
    selectedPartState: MutableIntState,
    selectedSegmentState: MutableIntState,
    playbackCommandState: MutableState<Boolean>,
    preferencesSyncState: MutableState<Boolean>,
    adaptiveInfo: YypWindowAdaptiveInfo,
) {
    // Read once so the null check and the layout calls use the same value. It also gives a local
    // that Kotlin can smart-cast to non-null, which the interface property cannot be.
    val detail = detailState.value
    val showSupportingPane = detail != null && adaptiveInfo.supportsSupportingPane
    // The supporting pane counts as shown only once a detail is loaded and the window supports it.
    // While loading or on error it stays false even on wide windows.
    // The flag is published from an effect rather than written during composition. Keying on the
    // boolean re-runs it only when the value flips.
    LaunchedEffect(showSupportingPane, block = subtitleOnlyListModeAction(supportingPaneState, showSupportingPane))
    if (detail == null) {
        // The placeholder list is capped at 760dp on compact windows and 980dp on every larger
        // size class. Its horizontal padding comes from an 18dp base through adaptiveInfo.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .yypReadableWidth(
                    adaptiveInfo,
                    compactMaxWidth = 760.dp,
                    mediumMaxWidth = 980.dp,
                    expandedMaxWidth = 980.dp,
                    largeMaxWidth = 980.dp,
                ),
            contentPadding = PaddingValues(
                horizontal = adaptiveInfo.resolvedHorizontalPadding(18.dp),
                vertical = 14.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Loading wins over an error: if both are set, only the spinner item appears. The
            // empty-state panel shows only when not loading and the error text is blank, so a
            // whitespace-only message counts as no error.
            if (loadingState.value) {
                item(content = ComposableSingletonsVideoEpisodeDetailScreen.loadingIndicator)
            } else if (errorState.value.isNotBlank()) {
                item {
                    VideoEpisodeDetailErrorPanel(errorState.value) {
                        // Retry only bumps the counter, for example from 2 to 3. The error text
                        // and the loading flag are not touched here.
                        retryCountState.intValue = retryCountState.intValue + 1
                    }
                }
            } else {
                item(content = ComposableSingletonsVideoEpisodeDetailScreen.statePanel)
            }
        }
    } else if (showSupportingPane) {
        // Remembered against the two controllers and the VIP callback only. The state holders are
        // captured once at creation, so a new holder instance from the caller reaches this
        // callback only after one of the keys changes.
        val onSubtitleLineClick: (Int) -> Unit =
            remember(subtitleController, onVipRequired, playbackController) {
                playFromParagraphAction(
                    subtitleController,
                    onVipRequired,
                    playbackController,
                    detailState,
                    playbackSessionState,
                    secondIndexState,
                    progressState,
                    durationState,
                    selectedPartState,
                    selectedSegmentState,
                    playbackCommandState,
                    preferencesSyncState,
                    subtitlePreferencesState,
                    firstIndexState,
                )
            }
        // Rebuilt only when the subtitle controller changes.
        val onWordClick = remember(subtitleController) { playWordAction(subtitleController) }
        // Values are read during composition, so a change to any of them, such as a new first
        // index, recomposes this branch and passes the new value. A null active word id is passed
        // as an empty string.
        VideoEpisodeExpandedDetailContent(
            adaptiveInfo,
            detail,
            playbackController,
            listState,
            selectedUuid.value,
            style,
            scheme,
            settings,
            subtitlePreferencesState.value,
            firstIndexState.intValue,
            secondIndexState.intValue,
            subtitleController.activeWordId.orEmpty(),
            onVipRequired,
            { episode: VideoEpisodeGroupEpisode ->
                if (episode.needVip) {
                    // A VIP episode leaves the selection as it was and only fires the VIP
                    // callback.
                    onVipRequired()
                } else {
                    // The uuid and the access token are both written from the same episode, so the
                    // selection and its token stay paired.
                    selectedUuid.value = episode.uuid
                    selectedAccessToken.value = episode.accessToken
                }
            },
            onSubtitleLineClick,
            onWordClick,
        )
    } else {
        // Same wiring as the two-pane branch, but it uses the secondary paragraph action. Each
        // branch remembers its own callback, so switching layouts builds the other one fresh.
        val onSubtitleLineClick: (Int) -> Unit =
            remember(subtitleController, onVipRequired, playbackController) {
                playFromParagraphSecondaryAction(
                    subtitleController,
                    onVipRequired,
                    playbackController,
                    detailState,
                    playbackSessionState,
                    secondIndexState,
                    progressState,
                    durationState,
                    selectedPartState,
                    selectedSegmentState,
                    playbackCommandState,
                    preferencesSyncState,
                    subtitlePreferencesState,
                    firstIndexState,
                )
            }
        // Like the two-pane word action, this one is rebuilt only when the subtitle controller
        // changes.
        val onWordClick = remember(subtitleController) { playWordSecondaryAction(subtitleController) }
        // Gets exactly the same arguments as the expanded layout, so both layouts see identical
        // selection and subtitle state.
        VideoEpisodeSingleColumnDetailContent(
            adaptiveInfo,
            detail,
            playbackController,
            listState,
            selectedUuid.value,
            style,
            scheme,
            settings,
            subtitlePreferencesState.value,
            firstIndexState.intValue,
            secondIndexState.intValue,
            subtitleController.activeWordId.orEmpty(),
            onVipRequired,
            { episode: VideoEpisodeGroupEpisode ->
                if (episode.needVip) {
                    // A VIP episode here also keeps the current selection.
                    onVipRequired()
                } else {
                    // The same paired write of uuid and token as in the two-pane layout.
                    selectedUuid.value = episode.uuid
                    selectedAccessToken.value = episode.accessToken
                }
            },
            onSubtitleLineClick,
            onWordClick,
        )
    }
}
