/*
 * Lays out the check-in detail screen in two shapes: a compact single scrolling list, and an
 * expanded two-pane row for wide windows. Every value and callback is passed down from the caller,
 * so these composables keep no state beyond scroll positions. The expanded layout places the
 * learning content with the dock overlaid at its bottom, and puts a fixed-width panel of user
 * submissions beside it. The caller supplies the dock as a composable slot. checkinDetailSideWidth
 * picks that panel's width from the same readable-width caps the row uses.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

/**
 * Height of the blank space after the last card in the expanded learning pane. It lets that card
 * scroll up clear of the dock, which is drawn on top of the same Box. If the dock grows taller
 * than this, the end of the content stays hidden under it.
 */
private val CheckinExpandedDockBottomContentPadding = 188.dp

/**
 * Passes every argument to CheckinDock unchanged, including the defaults for padding, shape,
 * elevation and width. Callers can change how the dock looks through these parameters, such as a
 * rounded, width-capped dock in the expanded pane, without touching CheckinDock itself.
 */
@Composable
internal fun CheckinDetailDock(
    detail: CheckinDetail,
    showRecordPanel: Boolean,
    recorder: CheckinRecorderController,
    isSubmitting: Boolean,
    recordMessage: String,
    recordTitle: String,
    isFavorite: Boolean,
    isFavoriteLoading: Boolean,
    audioController: CheckinAudioPlaybackController,
    isWordSequencePlaying: Boolean,
    onCloseRecordTap: () -> Unit,
    onRecordTap: () -> Unit,
    onRecordPlaybackTap: () -> Unit,
    onSubmitTap: () -> Unit,
    onOpenRecordPanelTap: () -> Unit,
    onHistoryTap: () -> Unit,
    onFavoriteTap: () -> Unit,
    onOriginalTap: () -> Unit,
    onSlowTap: () -> Unit,
    onWordSequenceTap: () -> Unit,
    onVideoTap: () -> Unit,
    onSettingsTap: () -> Unit,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = bottomDockContentPadding(),
    shape: RoundedCornerShape = RoundedCornerShape(0.dp),
    shadowElevation: Dp = 10.dp,
    contentMaxWidth: Dp = Dp.Unspecified,
    showUtilityActionLabels: Boolean = false,
    showTopSeparationShadow: Boolean = false
) {
    CheckinDock(
        detail = detail,
        showRecordPanel = showRecordPanel,
        recorder = recorder,
        isSubmitting = isSubmitting,
        recordMessage = recordMessage,
        recordTitle = recordTitle,
        isFavorite = isFavorite,
        isFavoriteLoading = isFavoriteLoading,
        audioController = audioController,
        isWordSequencePlaying = isWordSequencePlaying,
        onCloseRecordTap = onCloseRecordTap,
        onRecordTap = onRecordTap,
        onRecordPlaybackTap = onRecordPlaybackTap,
        onSubmitTap = onSubmitTap,
        onOpenRecordPanelTap = onOpenRecordPanelTap,
        onHistoryTap = onHistoryTap,
        onFavoriteTap = onFavoriteTap,
        onOriginalTap = onOriginalTap,
        onSlowTap = onSlowTap,
        onWordSequenceTap = onWordSequenceTap,
        onVideoTap = onVideoTap,
        onSettingsTap = onSettingsTap,
        onSeek = onSeek,
        modifier = modifier,
        contentPadding = contentPadding,
        shape = shape,
        shadowElevation = shadowElevation,
        contentMaxWidth = contentMaxWidth,
        showUtilityActionLabels = showUtilityActionLabels,
        showTopSeparationShadow = showTopSeparationShadow
    )
}

/**
 * Single-column detail content for narrow windows. Everything the screen shows is hoisted, so this
 * only chooses which blocks appear based on the loading, VIP, detail and error inputs.
 */
@Composable
internal fun CheckinCompactDetailContent(
    currentDetail: CheckinDetail?,
    shouldShowLoading: Boolean,
    isRenderGateOpen: Boolean,
    errorMessage: String,
    settings: CheckinDetailSettings,
    rubyLines: List<CheckinRubyLine>,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    currentTokenId: String,
    userSubmissions: List<CheckinUserSubmission>,
    isLoadingUserSubmissions: Boolean,
    isLoadingMoreUserSubmissions: Boolean,
    userSubmissionsHasNext: Boolean,
    isGuestUserSubmissions: Boolean,
    userSubmissionsError: String,
    activeSubmissionUuid: String,
    isActiveSubmissionPlaying: Boolean,
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    deletingSubmissionUuid: String,
    pendingLikeSubmissionUuid: String,
    allowDeleteSubmission: Boolean,
    onOpenVip: () -> Unit,
    onRetryDetail: () -> Unit,
    onTokenTap: (CheckinRubyToken) -> Unit,
    onVocabularyTap: (CheckinVocabulary) -> Unit,
    onRetryUserSubmissions: () -> Unit,
    onLoadMoreUserSubmissions: () -> Unit,
    onSubmissionPlaybackTap: (CheckinUserSubmission) -> Unit,
    onSubmissionLikeTap: (CheckinUserSubmission) -> Unit,
    onSubmissionDeleteTap: (CheckinUserSubmission) -> Unit,
    onSubmissionReportTap: (CheckinUserSubmission) -> Unit
) {
    // A LazyColumn that gets one item per block. The whole submissions section is a single item,
    // so its rows are not laid out lazily one by one here.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // The order of the branches sets precedence. The spinner shows only while no detail has
        // arrived. needVip replaces all content with the VIP gate. Real content comes next. The
        // error shows only when there is no detail at all. With no detail, loading off, and either
        // a closed render gate or a blank error, the list is left empty.
        if (shouldShowLoading && currentDetail == null) {
            item {
                MaterialLoadingPlaceholder(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 40.dp)
                )
            }
        } else if (currentDetail?.needVip == true) {
            // When needVip is true, the text, vocabulary and submissions are not composed at all.
            // Only the gate and its onOpenVip callback remain.
            item {
                CheckinVipGate(onOpenVip = onOpenVip)
            }
        } else if (currentDetail != null) {
            item {
                CheckinReadingText(
                    settings = settings,
                    rubyLines = if (isRenderGateOpen) rubyLines else emptyList(),
                    overallTranslation = currentDetail.overallTranslation,
                    currentTokenId = currentTokenId,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    onTokenTap = onTokenTap,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp, vertical = 8.dp)
                )
            }
            // The notice hint is skipped for empty or whitespace-only notices.
            if (currentDetail.notice.isNotBlank()) {
                item {
                    CheckinCompactNoticeHint(notice = currentDetail.notice)
                }
            }
            // Only Annotated mode adds a separate translation card. The other modes show just the
            // primary text.
            if (settings.textDisplayMode == CheckinTextDisplayMode.Annotated) {
                item {
                    CheckinCompactSectionCard(
                        title = AppStrings.get(R.string.media_8ecae1048461),
                        modifier = Modifier.padding(top = 8.dp)
                    ) {
                        Text(
                            text = currentDetail.overallTranslation.ifBlank {
                                AppStrings.get(R.string.media_27fe60b756eb)
                            }
                        )
                    }
                }
            }
            // The vocabulary card appears only when the list is non-empty. It uses a tighter 12.dp
            // inner padding than the default.
            if (currentDetail.vocabularies.isNotEmpty()) {
                item {
                    CheckinCompactSectionCard(
                        title = AppStrings.get(R.string.media_9c23ee67c8be),
                        modifier = Modifier.padding(top = 8.dp),
                        contentPadding = 12.dp
                    ) {
                        CheckinVocabularyFlow(
                            vocabularies = currentDetail.vocabularies,
                            onVocabularyTap = onVocabularyTap
                        )
                    }
                }
            }
            // The submissions section is composed for any loaded detail that is not VIP-gated.
            // Whether report actions appear comes from the detail itself, while delete permission
            // comes from the caller.
            item {
                CheckinUserSubmissionsSection(
                    items = userSubmissions,
                    isLoading = isLoadingUserSubmissions,
                    isLoadingMore = isLoadingMoreUserSubmissions,
                    hasNext = userSubmissionsHasNext,
                    isGuest = isGuestUserSubmissions,
                    errorMessage = userSubmissionsError,
                    activeSubmissionUuid = activeSubmissionUuid,
                    isActiveSubmissionPlaying = isActiveSubmissionPlaying,
                    positionMilliseconds = positionMilliseconds,
                    durationMilliseconds = durationMilliseconds,
                    deletingSubmissionUuid = deletingSubmissionUuid,
                    pendingLikeSubmissionUuid = pendingLikeSubmissionUuid,
                    allowDelete = allowDeleteSubmission,
                    allowsReport = currentDetail.showSubmissionReport,
                    onRetry = onRetryUserSubmissions,
                    onLoadMore = onLoadMoreUserSubmissions,
                    onPlaybackTap = onSubmissionPlaybackTap,
                    onLikeTap = onSubmissionLikeTap,
                    onDeleteTap = onSubmissionDeleteTap,
                    onReportTap = onSubmissionReportTap,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
        } else if (isRenderGateOpen && errorMessage.isNotBlank()) {
            // An error is shown only once the render gate is open. Before that, a failed load
            // leaves the list blank and shows no message.
            item { ErrorBlock(message = errorMessage, onRetry = onRetryDetail) }
        }
    }
}

/**
 * Two-pane layout for wide windows. It needs a non-null detail and has no loading, VIP or error
 * branch, so those cases must be handled before this is chosen. Here rubyLines are passed through
 * with no render-gate check, unlike the compact content.
 */
@Composable
internal fun CheckinExpandedDetailLayout(
    adaptiveInfo: YypWindowAdaptiveInfo,
    detail: CheckinDetail,
    settings: CheckinDetailSettings,
    rubyLines: List<CheckinRubyLine>,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    currentTokenId: String,
    userSubmissions: List<CheckinUserSubmission>,
    isLoadingUserSubmissions: Boolean,
    isLoadingMoreUserSubmissions: Boolean,
    userSubmissionsHasNext: Boolean,
    isGuestUserSubmissions: Boolean,
    userSubmissionsError: String,
    activeSubmissionUuid: String,
    isActiveSubmissionPlaying: Boolean,
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    deletingSubmissionUuid: String,
    pendingLikeSubmissionUuid: String,
    allowDeleteSubmission: Boolean,
    onTokenTap: (CheckinRubyToken) -> Unit,
    onVocabularyTap: (CheckinVocabulary) -> Unit,
    onRetryUserSubmissions: () -> Unit,
    onLoadMoreUserSubmissions: () -> Unit,
    onSubmissionPlaybackTap: (CheckinUserSubmission) -> Unit,
    onSubmissionLikeTap: (CheckinUserSubmission) -> Unit,
    onSubmissionDeleteTap: (CheckinUserSubmission) -> Unit,
    onSubmissionReportTap: (CheckinUserSubmission) -> Unit,
    dock: @Composable (Modifier) -> Unit
) {
    // Computed once per composition from adaptiveInfo. The value is then fixed for the side pane
    // while the learning pane takes whatever width is left.
    val sidePaneWidth = checkinDetailSideWidth(adaptiveInfo = adaptiveInfo)
    // The outer Box fills the window and centres the row. When the readable-width cap is narrower
    // than the window, the two panes sit in the middle with equal empty margins.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The caps for expanded, large and extra-large windows match those passed to
        // contentMaxWidth in checkinDetailSideWidth. If they change here but not there, the
        // side-width steps are measured against a different width than this row gets.
        Row(
            modifier = Modifier
                .yypReadableWidth(
                    adaptiveInfo = adaptiveInfo,
                    expandedMaxWidth = 1120.dp,
                    largeMaxWidth = 1280.dp,
                    extraLargeMaxWidth = 1440.dp
                )
                .fillMaxSize()
                .padding(
                    start = adaptiveInfo.pageHorizontalPadding,
                    end = adaptiveInfo.pageHorizontalPadding,
                    top = 16.dp,
                    bottom = 16.dp
                ),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the learning pane all width left after the fixed side pane and the
            // 16.dp gap. On the narrowest step that is the row width minus 376.dp.
            CheckinExpandedLearningPane(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                detail = detail,
                settings = settings,
                rubyLines = rubyLines,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                currentTokenId = currentTokenId,
                onTokenTap = onTokenTap,
                onVocabularyTap = onVocabularyTap,
                dock = dock
            )
            // The fixed width of 360, 400 or 440.dp makes the submissions panel stay stable while
            // the learning pane absorbs changes in window size.
            CheckinExpandedUserSubmissionsPane(
                modifier = Modifier
                    .width(sidePaneWidth)
                    .fillMaxHeight(),
                detail = detail,
                userSubmissions = userSubmissions,
                isLoadingUserSubmissions = isLoadingUserSubmissions,
                isLoadingMoreUserSubmissions = isLoadingMoreUserSubmissions,
                userSubmissionsHasNext = userSubmissionsHasNext,
                isGuestUserSubmissions = isGuestUserSubmissions,
                userSubmissionsError = userSubmissionsError,
                activeSubmissionUuid = activeSubmissionUuid,
                isActiveSubmissionPlaying = isActiveSubmissionPlaying,
                positionMilliseconds = positionMilliseconds,
                durationMilliseconds = durationMilliseconds,
                deletingSubmissionUuid = deletingSubmissionUuid,
                pendingLikeSubmissionUuid = pendingLikeSubmissionUuid,
                allowDeleteSubmission = allowDeleteSubmission,
                onRetryUserSubmissions = onRetryUserSubmissions,
                onLoadMoreUserSubmissions = onLoadMoreUserSubmissions,
                onSubmissionPlaybackTap = onSubmissionPlaybackTap,
                onSubmissionLikeTap = onSubmissionLikeTap,
                onSubmissionDeleteTap = onSubmissionDeleteTap,
                onSubmissionReportTap = onSubmissionReportTap
            )
        }
    }
}

/**
 * Scrollable learning content with the dock overlaid on its bottom edge. The dock is drawn after
 * the column inside the same Box, so it sits on top of the scrolling cards rather than taking
 * space below them.
 */
@Composable
private fun CheckinExpandedLearningPane(
    detail: CheckinDetail,
    settings: CheckinDetailSettings,
    rubyLines: List<CheckinRubyLine>,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    currentTokenId: String,
    onTokenTap: (CheckinRubyToken) -> Unit,
    onVocabularyTap: (CheckinVocabulary) -> Unit,
    dock: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // This column scrolls with its own remembered state, separate from the submissions pane.
        // The two panes therefore scroll independently.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The card's title follows the current text display mode through
            // checkinPrimaryTextTitle.
            CheckinSectionCard(title = checkinPrimaryTextTitle(settings.textDisplayMode)) {
                CheckinReadingText(
                    settings = settings,
                    rubyLines = rubyLines,
                    overallTranslation = detail.overallTranslation,
                    currentTokenId = currentTokenId,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    onTokenTap = onTokenTap
                )
            }
            // The notice is right-aligned small text here, while the compact layout shows it with
            // CheckinCompactNoticeHint. It is skipped when blank.
            if (detail.notice.isNotBlank()) {
                Text(
                    text = detail.notice,
                    style = MaterialTheme.typography.bodySmall,
                    color = checkinTertiaryText,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End
                )
            }
            // This is the same Annotated-only translation card as in the compact layout, with the
            // same fallback text for a blank translation.
            if (settings.textDisplayMode == CheckinTextDisplayMode.Annotated) {
                CheckinSectionCard(title = AppStrings.get(R.string.media_8ecae1048461)) {
                    Text(
                        text = detail.overallTranslation.ifBlank {
                            AppStrings.get(R.string.media_27fe60b756eb)
                        }
                    )
                }
            }
            // The vocabulary card is omitted for an empty vocabulary list.
            if (detail.vocabularies.isNotEmpty()) {
                CheckinSectionCard(title = AppStrings.get(R.string.media_9c23ee67c8be)) {
                    CheckinVocabularyFlow(
                        vocabularies = detail.vocabularies,
                        onVocabularyTap = onVocabularyTap
                    )
                }
            }
            // This trailing space must stay the last child of the column. It is what lets the
            // final card scroll above the overlaid dock.
            Spacer(modifier = Modifier.height(CheckinExpandedDockBottomContentPadding))
        }
        // Aligning to BottomCenter with full width pins the dock to the pane's bottom edge
        // whatever the scroll position.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The slot receives a full-width modifier. Any width cap or shape for the dock
            // therefore has to come from the composable the caller passes in.
            dock(Modifier.fillMaxWidth())
        }
    }
}

/**
 * Side panel for user submissions. The header stays fixed at the top while the list below it
 * scrolls.
 */
@Composable
private fun CheckinExpandedUserSubmissionsPane(
    detail: CheckinDetail,
    userSubmissions: List<CheckinUserSubmission>,
    isLoadingUserSubmissions: Boolean,
    isLoadingMoreUserSubmissions: Boolean,
    userSubmissionsHasNext: Boolean,
    isGuestUserSubmissions: Boolean,
    userSubmissionsError: String,
    activeSubmissionUuid: String,
    isActiveSubmissionPlaying: Boolean,
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    deletingSubmissionUuid: String,
    pendingLikeSubmissionUuid: String,
    allowDeleteSubmission: Boolean,
    onRetryUserSubmissions: () -> Unit,
    onLoadMoreUserSubmissions: () -> Unit,
    onSubmissionPlaybackTap: (CheckinUserSubmission) -> Unit,
    onSubmissionLikeTap: (CheckinUserSubmission) -> Unit,
    onSubmissionDeleteTap: (CheckinUserSubmission) -> Unit,
    onSubmissionReportTap: (CheckinUserSubmission) -> Unit,
    modifier: Modifier = Modifier
) {
    // The panel has a 16.dp rounded surface with a 1.dp subtle border. Its width and height come
    // from the modifier set by CheckinExpandedDetailLayout.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = checkinSurface,
        border = BorderStroke(1.dp, checkinSubtleStroke)
    ) {
        // fillMaxSize gives this column a bounded height. The weighted inner column depends on
        // that to work out how much room is left below the header.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header is placed outside the scrolling column so it stays visible while the list
            // scrolls. It is built from the same items list as the section below.
            CheckinUserSubmissionsHeader(items = userSubmissions)
            Spacer(modifier = Modifier.height(8.dp))
            // weight(1f) gives the inner column the height left after the header and the 8.dp
            // spacer. That bounded height is what verticalScroll needs here.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // showHeader is false because the header is already drawn above. Without it, the
                // panel would show two headers. Report actions depend on
                // detail.showSubmissionReport, as in the compact layout.
                CheckinUserSubmissionsSection(
                    items = userSubmissions,
                    isLoading = isLoadingUserSubmissions,
                    isLoadingMore = isLoadingMoreUserSubmissions,
                    hasNext = userSubmissionsHasNext,
                    isGuest = isGuestUserSubmissions,
                    errorMessage = userSubmissionsError,
                    activeSubmissionUuid = activeSubmissionUuid,
                    isActiveSubmissionPlaying = isActiveSubmissionPlaying,
                    positionMilliseconds = positionMilliseconds,
                    durationMilliseconds = durationMilliseconds,
                    deletingSubmissionUuid = deletingSubmissionUuid,
                    pendingLikeSubmissionUuid = pendingLikeSubmissionUuid,
                    allowDelete = allowDeleteSubmission,
                    allowsReport = detail.showSubmissionReport,
                    onRetry = onRetryUserSubmissions,
                    onLoadMore = onLoadMoreUserSubmissions,
                    onPlaybackTap = onSubmissionPlaybackTap,
                    onLikeTap = onSubmissionLikeTap,
                    onDeleteTap = onSubmissionDeleteTap,
                    onReportTap = onSubmissionReportTap,
                    showHeader = false
                )
            }
        }
    }
}

/**
 * The when has no else branch, so a new display mode must get a title here before this compiles.
 * Mandarin uses the same resource as the translation card title, and Annotated has its own.
 */
private fun checkinPrimaryTextTitle(mode: CheckinTextDisplayMode): String {
    return when (mode) {
        CheckinTextDisplayMode.Jyutping -> AppStrings.get(R.string.media_7e0e2110c5f4)
        CheckinTextDisplayMode.Cantonese -> AppStrings.get(R.string.media_bfd014a7aff0)
        CheckinTextDisplayMode.Mandarin -> AppStrings.get(R.string.media_8ecae1048461)
        CheckinTextDisplayMode.Annotated -> AppStrings.get(R.string.media_867e66bdfa83)
    }
}

// The side pane widens in steps as the usable page width grows.
private fun checkinDetailSideWidth(adaptiveInfo: YypWindowAdaptiveInfo): Dp {
    // If contentMaxWidth returns null, maxWidth is used instead, so the minOf below reduces to the
    // window width.
    val readableContentMaxWidth = adaptiveInfo.contentMaxWidth(
        expandedMaxWidth = 1120.dp,
        largeMaxWidth = 1280.dp,
        extraLargeMaxWidth = 1440.dp
    ) ?: adaptiveInfo.maxWidth
    // This is the width left after the horizontal padding on both sides. For example, with
    // maxWidth 1400.dp, a cap of 1280.dp and 24.dp padding, it is min(1400, 1280) - 48 = 1232.dp.
    val availableWidth = minOf(adaptiveInfo.maxWidth, readableContentMaxWidth) - adaptiveInfo.pageHorizontalPadding * 2f
    // The thresholds are checked from widest down, and the first match wins. In the example,
    // 1232.dp is at least 1200.dp, giving 440.dp. A width of 1100.dp gives 400.dp, and anything
    // under 1040.dp gives 360.dp.
    return when {
        availableWidth >= 1200.dp -> 440.dp
        availableWidth >= 1040.dp -> 400.dp
        else -> 360.dp
    }
}
