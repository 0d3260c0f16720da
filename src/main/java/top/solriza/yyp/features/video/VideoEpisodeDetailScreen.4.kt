/*
 * Holds the favorite toggle logic and the top bar for the video episode detail screen.
 * toggleFavorite reads and writes state holders owned by the caller. It uses favoriteLoading to
 * drop overlapping calls, and it reports failures through noticeText instead of throwing.
 * VideoEpisodeTopBar reads the same detail holder to decide whether to offer the playlist picker.
 */
package top.solriza.yyp.features.video

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.features.listening.ListeningPlaylistPickerButton
import top.solriza.yyp.features.listening.ListeningTarget

/**
 * Adds or removes the current episode from the favorites. When not signed in, [onRequireLogin]
 * is called instead. After adding, the state is fetched again if the add response does not
 * report the episode as a favorite yet.
 */
internal suspend fun toggleFavorite(
    session: AuthSession?,
    onRequireLogin: () -> Unit,
    service: VideoEpisodeService,
    detail: MutableState<VideoEpisodeDetail?>,
    favoriteLoading: MutableState<Boolean>,
    favoriteState: MutableState<VideoEpisodeFavoriteState>,
    noticeText: MutableState<String>,
) {
    val currentDetail = detail.value ?: return
    // Returns while an earlier toggle is still running, so repeated taps cannot send duplicate add
    // or delete requests.
    if (favoriteLoading.value) return
    // A session that is present but not valid is treated the same as no session.
    val activeSession = session?.takeIf { it.isValid }
    if (activeSession == null) {
        onRequireLogin()
        return
    }
    favoriteLoading.value = true
    try {
        if (favoriteState.value.isFavorite) {
            service.deleteFavorite(activeSession, favoriteState.value.favoriteId)
            // The delete result is not inspected, and the state is reset to its default,
            // non-favorite value.
            favoriteState.value = VideoEpisodeFavoriteState()
        } else {
            val added = service.addFavorite(activeSession, currentDetail.uuid)
            val confirmed =
                if (added.isFavorite) added
                else service.fetchFavoriteState(activeSession, currentDetail.uuid)
            // If neither the add response nor the refetch reports a favorite, check throws
            // IllegalStateException, which the generic catch below turns into a notice.
            check(confirmed.isFavorite) { AppStrings.get(R.string.media_b6b6b6fe464f) }
            favoriteState.value = confirmed
        }
    } catch (cancellation: CancellationException) {
        // Rethrown so that coroutine cancellation is not shown to the user as an error.
        throw cancellation
    } catch (e: Exception) {
        // Falls back to a localized text when the exception carries no message.
        noticeText.value = e.message ?: AppStrings.get(R.string.media_ea1e992a1027)
    } finally {
        // Runs after success, failure and cancellation alike, so the loading flag is always
        // cleared.
        favoriteLoading.value = false
    }
}

@Composable
internal fun VideoEpisodeTopBar(
    onBack: () -> Unit,
    detail: MutableState<VideoEpisodeDetail?>,
    session: AuthSession?,
) {
    CenterAlignedTopAppBar(
        title = {
            Text(text = stringResource(R.string.video_episode_detail_title))
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = stringResource(R.string.common_fe48b192161a)
                )
            }
        },
        actions = {
            detail.value
                ?.takeIf { it.uuid.isNotBlank() && it.audioSource.isNotBlank() }
                ?.let {
                    // Shown only when detail is loaded and has both a non-blank uuid and a
                    // non-blank audio source. Otherwise the bar has no actions.
                    ListeningPlaylistPickerButton(
                        session = session,
                        target = ListeningTarget.videoEpisode(it.uuid)
                    )
                }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = VideoDetailBackground
        )
    )
}
