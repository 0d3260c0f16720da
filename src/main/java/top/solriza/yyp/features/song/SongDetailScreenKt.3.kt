/*
 * Renders three parts of the song detail screen from Compose state holders that the caller creates
 * and passes in: the top bar title, the footer bar and the body. The title and the body only read
 * those holders. The footer turns its buttons into cached lambdas that launch coroutines in the
 * given scope or hand the holders on to playback helpers. The footer and the lyric rows receive
 * the same playback holders (current line, current token, session counter, paused and preparing
 * flags), so a change written through one is seen by the other on its next recomposition.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.YypTopBarTitle

// This file holds part of the SongDetailScreen top-level code: the top bar title,
// the footer section and the body that shows lyrics or status messages.
@Composable
internal fun songDetailTopBarTitle(
    title: String,
    detailState: MutableState<SongDetail?>
) {
    // Reading detailState.value here subscribes the title, so it switches from the passed title to
    // detail.displayTitle once a detail is loaded; a blank title with no detail falls back to a
    // localized string.
    val detail = detailState.value
    YypTopBarTitle(detail?.displayTitle ?: title.ifBlank { AppStrings.get(R.string.media_90397407d252) })
}

/**
 * The bottom bar: favourite, settings, play all or pause, and stop. It works on the screen's
 * state holders directly.
 */
@Composable
internal fun SongDetailActions(
    scope: CoroutineScope,
    session: AuthSession?,
    service: SongService,
    player: SongAudioPlayer,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    detailState: MutableState<SongDetail?>,
    favoriteState: MutableState<SongFavoriteState>,
    favoriteLoading: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    noticeState: MutableState<SongDetailNotice?>,
    showSettingsSheet: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    isPlaybackPaused: MutableState<Boolean>,
    currentLine: MutableIntState,
    currentToken: MutableIntState,
    playbackSession: MutableIntState,
    settingsState: MutableState<SongPlaybackSettings>,
    voiceFolder: String
) {
    // Nothing is emitted until a detail is loaded and has lyrics; an early return in a composable
    // just leaves the footer out.
    val detail = detailState.value ?: return
    if (!detail.hasLyrics) return

    // These snapshot reads make the footer recompose whenever the favourite, loading, playing or
    // preparing flags change.
    val favorite = favoriteState.value.isFavorite
    val favoriteBusy = favoriteLoading.value
    val playing = isPlaying.value
    val preparing = isPreparing.value
    // Only scope, session and service are keys; the state holders are captured as they were when
    // the lambda was first built.
    val toggleSongFavorite = remember(scope, session, service) {
        {
            // The toggle runs in a coroutine in the given scope, so the click returns at once and
            // results arrive through the holders passed to toggleFavorite.
            scope.launch {
                toggleFavorite(
                    session,
                    service,
                    detailState,
                    favoriteLoading,
                    noticeState,
                    favoriteState
                )
            }
            // Without this the lambda would return the launched Job instead of Unit.
            Unit
        }
    }
    // There are no keys because it only captures showSettingsSheet, which never changes identity.
    val openSettings = remember {
        {
            showSettingsSheet.value = true
            Unit
        }
    }
    // The action is rebuilt only when one of these non-state dependencies changes; it receives the
    // holders themselves rather than their current values.
    val togglePlayAllLines = remember(player, session, scope, syntheticSpeechUrlCache, service, voiceFolder) {
        TogglePlayAllAction(
            detailState,
            isPlaying,
            player,
            playbackMode,
            isPlaybackPaused,
            isPreparing,
            currentLine,
            currentToken,
            session,
            noticeState,
            scope,
            playbackSession,
            settingsState,
            syntheticSpeechUrlCache,
            service,
            voiceFolder
        )
    }
    // Keyed on player alone; stopPlayback is handed the player plus every playback holder, so the
    // footer does not need to know which of them it touches.
    val stopLyricPlayback = remember(player) {
        {
            stopPlayback(
                player,
                playbackSession,
                isPlaying,
                isPlaybackPaused,
                isPreparing,
                playbackMode,
                currentLine,
                currentToken,
                true
            )
            Unit
        }
    }

    // The footer gets plain values for display and the four cached callbacks for its buttons.
    SongDetailFooter(
        isFavorite = favorite,
        favoriteLoading = favoriteBusy,
        isPlaying = playing,
        isPreparing = preparing,
        onFavorite = toggleSongFavorite,
        onSettings = openSettings,
        onPlay = togglePlayAllLines,
        onStop = stopLyricPlayback
    )
}

/**
 * The body: the loading state, the error card with its retry, the lyrics, or an empty state. The
 * lyric rows play through the screen's state holders.
 */
@Composable
internal fun SongDetailContent(
    backgroundColor: Color,
    listState: LazyListState,
    typography: RubyTokenTypography,
    player: SongAudioPlayer,
    session: AuthSession?,
    scope: CoroutineScope,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    loadingState: MutableState<Boolean>,
    messageState: MutableState<String>,
    retryState: MutableIntState,
    detailState: MutableState<SongDetail?>,
    visibleLyricCountState: MutableIntState,
    displayStyle: RubyTokenDisplayStyle,
    rubyScheme: RubyPinyinScheme,
    settingsState: MutableState<SongPlaybackSettings>,
    currentLine: MutableIntState,
    currentToken: MutableIntState,
    isPlaying: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    isPlaybackPaused: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    noticeState: MutableState<SongDetailNotice?>,
    playbackSession: MutableIntState,
    voiceFolder: String,
    contentPadding: PaddingValues
) {
    // BoxWithConstraints supplies the maxWidth used below; the background is drawn before the
    // padding, so it also fills the padded edge.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(contentPadding)
    ) {
        // The branches are checked in order: loading beats an error message, and an error message
        // beats loaded lyrics. For example, loading true with a non-blank message shows only the
        // indicator.
        when {
            loadingState.value -> {
                AppLoadingIndicator(
                    message = AppStrings.get(R.string.media_e230e0ee52bb),
                    fillMaxSize = true
                )
            }

            messageState.value.isNotBlank() -> {
                // Each retry press raises the counter by one (0, 1, 2, …), so every press produces
                // a new value even if the previous retry failed the same way.
                SongDetailState(
                    title = AppStrings.get(R.string.media_232ab7f4c077),
                    message = messageState.value,
                    actionText = AppStrings.get(R.string.media_e2d53a6d3a6a),
                    onAction = {
                        retryState.intValue += 1
                    }
                )
            }

            detailState.value?.hasLyrics == true -> {
                // Re-reading with an early return gives a non-null local; the when condition alone
                // cannot smart-cast a state property.
                val detail = detailState.value ?: return@BoxWithConstraints
                val visibleLyricCount = visibleLyricCountState.intValue
                // take caps the list at the visible count: with 40 lines and a count of 12, only
                // the first 12 are shown; a count of 0 gives an empty list, and a count above the
                // size returns every line.
                val lyrics = detail.lyrics.take(visibleLyricCount)
                // Wider screens get a wider lyric column.
                val adaptiveContentWidth = if (maxWidth >= 900.dp) {
                    900.dp
                } else {
                    760.dp
                }
                // The list content lambda is remembered so LazyColumn keeps the same instance
                // between recompositions; lyrics is a new list on each pass, but remember compares
                // keys with equals, so equal contents do not rebuild it. settingsState and the
                // other holders are not keys and are passed by reference.
                val lyricListContent: LazyListScope.() -> Unit = remember(
                    adaptiveContentWidth,
                    detail,
                    lyrics,
                    typography,
                    player,
                    session,
                    scope,
                    syntheticSpeechUrlCache,
                    service,
                    displayStyle,
                    rubyScheme,
                    voiceFolder
                ) {
                    {
                        songDetailLyricItems(
                            lines = lyrics,
                            contentMaxWidth = adaptiveContentWidth,
                            detail = detail,
                            tokenStyle = displayStyle,
                            pinyinScheme = rubyScheme,
                            rubyTypography = typography,
                            player = player,
                            session = session,
                            scope = scope,
                            syntheticSpeechUrlCache = syntheticSpeechUrlCache,
                            service = service,
                            settingsState = settingsState,
                            currentLine = currentLine,
                            currentToken = currentToken,
                            isPlaying = isPlaying,
                            playbackMode = playbackMode,
                            isPlaybackPaused = isPlaybackPaused,
                            isPreparing = isPreparing,
                            detailState = detailState,
                            noticeState = noticeState,
                            playbackSession = playbackSession,
                            voiceFolder = voiceFolder
                        )
                    }
                }
                // The LazyColumn shares listState with the caller, so scroll position survives
                // changes to the lyric content; spacedBy(0.dp) leaves no gap between rows.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        horizontal = 16.dp,
                        vertical = 10.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    content = lyricListContent
                )
                Unit
            }

            else -> {
                // Reached when there is no detail or the detail has no lyrics; this state has no
                // action, so no retry is offered.
                SongDetailState(
                    title = AppStrings.get(R.string.media_7ee6c0cd0e8d),
                    message = AppStrings.get(R.string.media_fa47cd2e5527)
                )
            }
        }
    }
}
