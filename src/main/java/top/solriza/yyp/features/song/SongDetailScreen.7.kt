/*
 * Loads one song's detail into caller-owned Compose state and draws the screen's top bar.
 * loadDetail clears every piece of detail, favorite, lyric and playback state, then fetches the
 * song. It shows the first lyric lines at once, reveals the rest in a delayed coroutine, and then
 * loads the favorite state. A render-session counter lets a newer load cancel a pending reveal.
 * SongDetailTopBar hands the title and detail state to songDetailTopBarTitle and calls onBack from
 * its arrow button.
 */
package top.solriza.yyp.features.song

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar

/**
 * Suspends, so it runs in a coroutine. scope is used only for the delayed lyric reveal, which can
 * finish after this function returns.
 */
internal suspend fun loadDetail(
    audioMap: MutableMap<String, String>,
    service: SongService,
    session: AuthSession?,
    songId: String,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    detail: MutableState<SongDetail?>,
    favoriteState: MutableState<SongFavoriteState>,
    favoriteLoading: MutableState<Boolean>,
    renderedLyricsCount: MutableIntState,
    lyricsRenderSession: MutableIntState,
    audioPlayer: SongAudioPlayer,
    playbackSession: MutableIntState,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    currentLine: MutableIntState,
    currentToken: MutableIntState
) {
    isLoading.value = true
    errorMessage.value = ""
    detail.value = null
    favoriteState.value = SongFavoriteState()
    favoriteLoading.value = false
    audioMap.clear()
    renderedLyricsCount.intValue = 0
    // Bumping the counter makes any reveal still pending from an earlier load fail its check and
    // do nothing.
    lyricsRenderSession.intValue += 1
    // Playback is stopped with resetPosition = true before the fetch, so the previous song's
    // playback and line/token positions don't carry over.
    stopPlayback(
        player = audioPlayer,
        generation = playbackSession,
        playing = isPlaying,
        paused = isPaused,
        seeking = isPreparing,
        playbackMode = playbackMode,
        lineIndex = currentLine,
        tokenIndex = currentToken,
        resetPosition = true
    )
    try {
        val loadedDetail = service.fetchDetail(session, songId.trim())
        detail.value = loadedDetail
        favoriteState.value = SongFavoriteState(favoriteId = loadedDetail.favoriteId)
        // With 20 lyric lines, 6 render now and all 20 after the delay. With 4 lines, the count is
        // 4 and no coroutine is launched.
        renderedLyricsCount.intValue = minOf(
            6,
            loadedDetail.lyrics.size
        )
        // The session is captured now so the coroutine can tell if another load has run since.
        val renderSession = lyricsRenderSession.intValue
        // The first lines render at once, the rest after a short delay unless a newer load started.
        if (renderedLyricsCount.intValue < loadedDetail.lyrics.size) {
            scope.launch {
                delay(16L)
                if (lyricsRenderSession.intValue != renderSession) return@launch
                renderedLyricsCount.intValue = loadedDetail.lyrics.size
            }
        }
        // Runs only after a successful fetch because it needs loadedDetail. An exception it throws
        // reaches the catch below.
        loadFavoriteState(
            session = session,
            songService = service,
            favoriteLoading = favoriteLoading,
            favoriteState = favoriteState,
            detail = loadedDetail
        )
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it isn't shown as an error message.
        throw e
    } catch (e: Exception) {
        errorMessage.value = e.message ?: AppStrings.get(R.string.media_16d1fe1b90cd)
    } finally {
        // Cleared on success, failure and cancellation alike.
        isLoading.value = false
    }
}

@Composable
internal fun SongDetailTopBar(
    containerColor: Color,
    title: String,
    detail: MutableState<SongDetail?>,
    onBack: () -> Unit
) {
    // The title lambda gets the detail state itself rather than its value, so
    // songDetailTopBarTitle reads it when composing.
    CenterAlignedTopAppBar(
        title = { songDetailTopBarTitle(title, detail) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = containerColor)
    )
}
