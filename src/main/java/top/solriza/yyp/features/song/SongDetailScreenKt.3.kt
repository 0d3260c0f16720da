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
private fun songDetailTopBarTitle(
    title: String,
    detailState: MutableState<SongDetail?>
) {
    // The passed title is used only until the detail is loaded; a blank title falls back to a
    // localized default string.
    val detail = detailState.value
    YypTopBarTitle(detail?.displayTitle ?: title.ifBlank { AppStrings.get(R.string.media_90397407d252) })
}

@Composable
private fun songDetailFooter(
    scope: CoroutineScope,
    session: AuthSession,
    service: SongService,
    player: SongAudioPlayer,
    lyricMap: Map<*, *>,
    detailState: MutableState<SongDetail?>,
    favoriteState: MutableState<SongFavoriteState>,
    ratingState: MutableState<Boolean>,
    collectionState: MutableState<Boolean>,
    recordsState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    showRecordsState: MutableState<Boolean>,
    playbackPausedState: MutableState<Boolean>,
    autoScrollSuppressedState: MutableState<Boolean>,
    playbackPositionMsState: MutableIntState,
    playbackDurationMsState: MutableIntState,
    playingIndexState: MutableIntState,
    playingRequestIdState: MutableState<Boolean>,
    title: String
) {
    // The footer renders nothing until a detail is loaded and has lyrics, so its actions never run
    // without lyrics.
    val detail = detailState.value ?: return
    if (!detail.hasLyrics) return

    val favorite = favoriteState.value.isFavorite
    val rating = ratingState.value
    val collection = collectionState.value
    val records = recordsState.value
    // The lambda is rebuilt only when scope, session or service changes. The state holders it
    // captures stay the same objects across recompositions.
    val loadLetterSongDetail = remember(scope, session, service) {
        {
            scope.launch {
                loadSongDetail(
                    session,
                    service,
                    detailState,
                    ratingState,
                    loadingState,
                    favoriteState
                )
            }
            // scope.launch returns a Job, so ending with Unit keeps the callback a () -> Unit.
            Unit
        }
    }
    // There are no keys because it only captures showRecordsState, which never changes identity.
    val startTimedRecord = remember {
        {
            showRecordsState.value = true
            Unit
        }
    }
    val toggleLyricPlayback = remember(player, session, scope, lyricMap, service) {
        {
            togglePlayback(
                detailState,
                collectionState,
                player,
                playbackPausedState,
                autoScrollSuppressedState,
                recordsState,
                playbackPositionMsState,
                playbackDurationMsState,
                session,
                loadingState,
                scope,
                playingIndexState,
                playingRequestIdState,
                lyricMap,
                service,
                title
            )
        }
    }
    // Keyed on player alone; every other captured value is a state holder.
    val stopLyricPlayback = remember(player) {
        {
            stopPlayback(
                player,
                playingIndexState,
                collectionState,
                autoScrollSuppressedState,
                recordsState,
                playbackPausedState,
                playbackPositionMsState,
                playbackDurationMsState,
                true
            )
            // Ending with Unit makes the callback return Unit whatever stopPlayback returns.
            Unit
        }
    }

    SongDetailFooter(
        favorite = favorite,
        rating = rating,
        collection = collection,
        records = records,
        onLoadLetterSongs = loadLetterSongDetail,
        onRecords = startTimedRecord,
        onPlayback = toggleLyricPlayback,
        onStopPlayback = stopLyricPlayback
    )
}

@Composable
private fun songDetailBody(
    backgroundColor: Color,
    listState: LazyListState,
    typography: RubyTokenTypography,
    player: SongAudioPlayer,
    session: AuthSession,
    scope: CoroutineScope,
    lyricMap: Map<*, *>,
    service: SongService,
    loadingState: MutableState<Boolean>,
    messageState: MutableState<String>,
    retryState: MutableIntState,
    detailState: MutableState<SongDetail?>,
    visibleLyricCountState: MutableIntState,
    displayStyle: RubyTokenDisplayStyle,
    rubyScheme: RubyPinyinScheme,
    ratingState: MutableState<Boolean>,
    playbackPositionMsState: MutableIntState,
    playbackDurationMsState: MutableIntState,
    playbackPausedState: MutableState<Boolean>,
    autoScrollSuppressedState: MutableState<Boolean>,
    isManualSeekingState: MutableState<Boolean>,
    hasManualSeekedState: MutableState<Boolean>,
    playingRequestIdState: MutableState<Boolean>,
    playingIndexState: MutableIntState,
    title: String,
    contentPadding: PaddingValues
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(contentPadding)
    ) {
        // Branch order sets priority: loading hides any message, and a message hides the lyrics
        // even when a detail is present.
        when {
            loadingState.value -> {
                AppLoadingIndicator(
                    message = AppStrings.get(R.string.media_e230e0ee52bb),
                    fillMaxSize = true
                )
            }

            // Each retry press gives the counter a new value, even when the same error repeats.
            messageState.value.isNotBlank() -> {
                SongDetailState(
                    title = AppStrings.get(R.string.media_232ab7f4c077),
                    detail = messageState.value,
                    actionTitle = AppStrings.get(R.string.media_e2d53a6d3a6a),
                    onAction = {
                        retryState.intValue += 1
                    }
                )
            }

            detailState.value?.hasLyrics == true -> {
                // MutableState.value cannot be smart-cast, so it is read again here; the null exit
                // only ends this content block.
                val detail = detailState.value ?: return@BoxWithConstraints
                val visibleLyricCount = visibleLyricCountState.intValue
                // take keeps the first visibleLyricCount lines, and a count above the size returns
                // them all. For example, 40 lines with a count of 12 show 12. A negative count
                // makes take throw.
                val lyrics = detail.lyrics.take(visibleLyricCount)
                // Wider screens get a wider lyric column.
                val adaptiveContentWidth = if (maxWidth >= 900.dp) {
                    900.dp
                } else {
                    760.dp
                }
                // The remember keys compare by equals, so an equal lyrics list from take keeps the
                // cached content lambda.
                val lyricListContent: LazyListScope.() -> Unit = remember(
                    adaptiveContentWidth,
                    detail,
                    lyrics,
                    typography,
                    player,
                    session,
                    scope,
                    lyricMap,
                    service
                ) {
                    {
                        lazyLyricItems(
                            lyrics,
                            adaptiveContentWidth,
                            detail,
                            displayStyle,
                            rubyScheme,
                            typography,
                            player,
                            session,
                            scope,
                            lyricMap,
                            service,
                            ratingState,
                            playbackPositionMsState,
                            playbackDurationMsState,
                            playbackPausedState,
                            autoScrollSuppressedState,
                            isManualSeekingState,
                            hasManualSeekedState,
                            detailState,
                            playingRequestIdState,
                            playingIndexState,
                            title
                        )
                    }
                }
                // The list padding is added inside contentPadding, and spacedBy(0.dp) leaves no
                // gap between lyric items.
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
                // This is reached when nothing is loading, there is no message, and the detail is
                // null or has no lyrics. It offers no retry action.
                SongDetailState(
                    title = AppStrings.get(R.string.media_7ee6c0cd0e8d),
                    detail = AppStrings.get(R.string.media_fa47cd2e5527)
                )
            }
        }
    }
}
