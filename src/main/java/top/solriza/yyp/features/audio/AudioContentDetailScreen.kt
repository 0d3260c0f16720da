/*
 * Shows the detail page for one audio item: a poetry entry point, the top bar and the body with
 * subtitles and a player bar. The poetry function forwards everything to AudioContentDetailScreen
 * with the Poetry style fixed. The top bar and body are stateless: the loaded detail, loading
 * flag, error text, paragraph and loop indexes, and every playback action come in as parameters.
 * The body chooses one of three layouts from the detail and the window size. It reports back
 * through onToggleSubtitleOnlyListMode whether the supporting-pane layout is in use, so the
 * caller's list state can follow the layout change.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.features.listening.ListeningPlaylistPickerButton
import top.solriza.yyp.features.listening.ListeningTarget

/** 单首古诗播放页：直接展示单篇详情信息并支持在线播放。 */
@Composable
fun PoetryContentDetailScreen(
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    onBack: () -> Unit,
    onRequireVip: () -> Unit,
    onRequireLogin: () -> Unit,
) {
    // Every argument passes through unchanged; only presentationStyle is fixed to Poetry. A caller
    // that omits readingSizeSettings gets RubyReadingSizeSettings.default here before it reaches
    // the shared screen.
    AudioContentDetailScreen(
        session = session,
        uuid = uuid,
        accessToken = accessToken,
        onBack = onBack,
        onRequireVip = onRequireVip,
        onRequireLogin = onRequireLogin,
        rubyDisplayStyle = rubyDisplayStyle,
        pinyinScheme = pinyinScheme,
        readingSizeSettings = readingSizeSettings,
        presentationStyle = AudioContentDetailPresentationStyle.Poetry,
    )
}

/** The detail screen's bar: the category (or poem source) as title on the page background. */
@Composable
internal fun AudioDetailTopBar(
    detail: AudioContentDetail?,
    style: AudioContentDetailPresentationStyle,
    backgroundColor: Color,
    session: AuthSession?,
    onBack: () -> Unit,
) {
    // The bar is built even before the detail loads, since navigationTitle takes the nullable
    // detail. Its container colour is the page background the caller passes in, so the bar and the
    // body show no seam.
    CenterAlignedTopAppBar(
        title = { YypTopBarTitle(navigationTitle(detail, style)) },
        navigationIcon = {
            IconButton(onClick = onBack, content = ComposableSingletonsAudioContentDetailScreen.`lambda$939648633`)
        },
        actions = {
            // A playable item can be added to a listening playlist.
            detail?.takeIf { it.uuid.isNotBlank() && it.audioSource.isNotBlank() }?.let {
                // The picker targets the item by uuid alone. It appears only once the detail has a
                // non-blank uuid and a non-blank audioSource, so a loaded item with a blank audio
                // source shows no picker.
                ListeningPlaylistPickerButton(session = session, target = ListeningTarget.audioContent(it.uuid))
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor),
    )
}

/**
 * The detail screen's body: the loading, error or empty state until a detail is loaded, then the
 * subtitles (two panes on wide windows for the Standard style, one column otherwise) with the
 * player bar at the bottom. The playback actions come from the screen, which owns their state.
 */
@Composable
internal fun AudioDetailContent(
    detail: AudioContentDetail?,
    loading: Boolean,
    errorText: String,
    style: AudioContentDetailPresentationStyle,
    backgroundColor: Color,
    onRetry: () -> Unit,
    preferences: AudioSubtitlePreferences,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    playback: AudioContentPlaybackController,
    wordPlayback: MediaSubtitleWordPlaybackController,
    activeParagraphIndex: Int,
    loopParagraphIndex: Int,
    loopCurrentIteration: Int,
    loopTargetIterations: Int,
    onOpenSettings: () -> Unit,
    onResetLoop: () -> Unit,
    onToggleSubtitleOnlyListMode: (Boolean) -> Unit,
    favoriteState: AudioContentFavoriteState,
    favoriteLoading: Boolean,
    onFavoriteClick: () -> Unit,
    onRequireVip: () -> Unit,
    accessToken: String,
    listState: LazyListState,
    onOpenShadowing: ((String, String) -> Unit)?,
    contentPadding: PaddingValues,
    onTogglePlayback: () -> Unit,
    onSeek: (Long) -> Unit,
    onPlayParagraph: (Int) -> Unit,
    onToggleSentencePlay: (Int) -> Unit,
    isSentencePlayActive: (Int) -> Boolean,
    onWordClick: (AudioSubtitleWord) -> Unit,
) {
    // The background comes before the padding in the modifier chain. The colour therefore fills
    // the whole box, including the contentPadding area under the top bar and system bars, while
    // the content itself stays inside the padding.
    YypAdaptiveBox(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(contentPadding),
    ) { adaptiveInfo ->
        // The supporting pane needs a loaded detail, the Standard style and a wide window; it
        // shows the subtitles alone, without the header items above them.
        val standardSupportingPaneVisible = detail != null &&
            style == AudioContentDetailPresentationStyle.Standard &&
            adaptiveInfo.supportsSupportingPane
        // Keying the effect on the boolean means it runs on first composition and again only when
        // the value flips. While the detail is still null it reports false. It reports true once a
        // Standard detail loads in a wide window, and it flips back if the window later narrows.
        LaunchedEffect(standardSupportingPaneVisible) {
            // This runs as an effect rather than inline so the caller's state is not written
            // during composition.
            onToggleSubtitleOnlyListMode(standardSupportingPaneVisible)
        }
        // With the play button shown, the button plays or loops a sentence; a long press always
        // loops it.
        val onSentencePlayClick = if (preferences.showPlayButton) onToggleSentencePlay else null
        // The content is anchored to the top, and the player bar below is aligned to BottomCenter
        // in the same Box. Because the bar is composed after the content, it draws over the bottom
        // of the subtitle list.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // A null detail covers loading, failure and nothing-loaded alike. The helper gets
            // loading, errorText and onRetry to tell these cases apart.
            if (detail == null) {
                AudioContentEmptyOrLoadingContent(adaptiveInfo, loading, errorText, onRetry)
            } else if (standardSupportingPaneVisible) {
                // No style argument is passed here because this branch is reached only for the
                // Standard style. playbackParagraphs is recomputed on every recomposition from the
                // style and the detail.
                AudioContentStandardExpandedDetailContent(
                    adaptiveInfo, detail, playbackParagraphs(style, detail), listState, rubyDisplayStyle,
                    pinyinScheme, readingSizeSettings, preferences, activeParagraphIndex, isSentencePlayActive,
                    wordPlayback.activeWordId, onRequireVip, onPlayParagraph, onSentencePlayClick, onWordClick,
                )
            } else {
                // This branch takes Poetry at any width, and Standard on narrow windows. The style
                // is passed so the single column can render either one.
                AudioContentSingleColumnDetailContent(
                    adaptiveInfo, detail, playbackParagraphs(style, detail), style, listState, rubyDisplayStyle,
                    pinyinScheme, readingSizeSettings, preferences, activeParagraphIndex, isSentencePlayActive,
                    wordPlayback.activeWordId, onRequireVip, onPlayParagraph, onSentencePlayClick, onWordClick,
                )
            }
            // Without a loaded detail there is nothing to play, so the player bar is left out
            // entirely.
            if (detail != null) {
                // The Standard style gets the wider bar and is the only style that can offer
                // shadowing.
                val expandedPlayerBar = style == AudioContentDetailPresentationStyle.Standard
                val isCompactWidth = adaptiveInfo.isCompactWidth
                // This value is used only on non-compact widths. For example, a 48dp navigation
                // bar gives 16 + 48 = 64dp, which lifts the floating bar above the system
                // navigation.
                val bottomPadding = 16.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                // This cap applies to compact, medium and large widths. Expanded windows instead
                // use 720dp for Standard and 680dp for Poetry, as set in yypReadableWidth below.
                val playerMaxWidth = if (expandedPlayerBar) 820.dp else 720.dp
                // Shadowing is offered for the Standard style only, when the detail allows it.
                val onShadowing = if (onOpenShadowing != null && expandedPlayerBar && detail.isShadowingAvailable) {
                    {
                        // Word playback stops and the main audio pauses before navigating, so
                        // neither keeps sounding on the shadowing screen.
                        wordPlayback.stop()
                        playback.pause()
                        // The shadowing screen receives this item's uuid and the same access token
                        // the detail screen was given.
                        onOpenShadowing(detail.uuid, accessToken)
                    }
                } else {
                    // A null callback gives the player bar no shadowing action. That is the case
                    // for Poetry, for a detail without shadowing, or when the caller supplies no
                    // onOpenShadowing.
                    null
                }
                // On compact width the bar is docked edge to edge; elsewhere it floats above the
                // navigation bar within the page padding.
                AudioContentPlayerBar(
                    detail = detail,
                    playback = playback,
                    statusLabel = audioPlaybackStatusLabel(
                        loopParagraphIndex,
                        loopCurrentIteration,
                        loopTargetIterations,
                        wordPlayback.currentRepeatCount,
                        wordPlayback.totalRepeatCount,
                    ),
                    favoriteState = favoriteState,
                    favoriteLoading = favoriteLoading,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(
                            start = if (isCompactWidth) 0.dp else adaptiveInfo.pageHorizontalPadding,
                            end = if (isCompactWidth) 0.dp else adaptiveInfo.pageHorizontalPadding,
                            bottom = if (isCompactWidth) 0.dp else bottomPadding,
                        )
                        .yypReadableWidth(
                            adaptiveInfo = adaptiveInfo,
                            compactMaxWidth = playerMaxWidth,
                            mediumMaxWidth = playerMaxWidth,
                            expandedMaxWidth = if (expandedPlayerBar) 720.dp else 680.dp,
                            largeMaxWidth = playerMaxWidth,
                        )
                        .fillMaxWidth(),
                    floating = !isCompactWidth,
                    onFavorite = onFavoriteClick,
                    onToggle = onTogglePlayback,
                    onSeek = onSeek,
                    onSettings = onOpenSettings,
                    onShadowing = onShadowing,
                    onStopStatus = onResetLoop,
                )
            }
        }
    }
}
