/*
 * Lays out the home screen's content as a vertically scrolling page that is either one column or
 * two side-by-side columns, chosen by adaptiveInfo.supportsSupportingPane.
 * HomeAdaptiveScrollableContent builds one width-and-padding modifier and passes it, with all
 * screen state and the HomeContentActions bundle, to either the compact or the expanded layout.
 * Both layouts render the same top block first (account, messages, top sections, spotlight
 * banners), then recently used entries and the main sections. Every configured section goes
 * through HomeConfiguredSection, which unpacks the action bundle into HomeSection's callbacks. In
 * the two-column form each column calls expandedMainSections with its own index to pick its share
 * of mainSections.
 */
package top.solriza.yyp.features.home

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

/**
 * Renders the home title as a single full-width row whose text uses yypReadableWidth with its
 * default limits and the same horizontal page padding as the scrolling content, so the title lines
 * up with the content's left and right edges.
 */
@Composable
fun HomeStickyTitle(
    adaptiveInfo: YypWindowAdaptiveInfo,
) {
    val metrics = LocalYypUiMetrics.current
    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Text(
            text = AppStrings.get(R.string.shell_1e7e346699a4),
            modifier = Modifier
                .yypReadableWidth(adaptiveInfo)
                .fillMaxWidth()
                .padding(
                    start = adaptiveInfo.pageHorizontalPadding,
                    top = metrics.scaled(10.dp),
                    end = adaptiveInfo.pageHorizontalPadding,
                    bottom = metrics.scaled(8.dp),
                ),
            color = HomePalette.ink,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Black,
        )
    }
}

/**
 * Entry point for the home body. The whole Box scrolls, so both layouts below are measured with
 * unbounded height and must not contain their own vertically scrolling children. Callers may pass
 * their own scrollState to read or keep the scroll position; otherwise a remembered one is created
 * here.
 */
@Composable
fun HomeAdaptiveScrollableContent(
    adaptiveInfo: YypWindowAdaptiveInfo,
    scrollState: ScrollState = rememberScrollState(),
    session: AuthSession?,
    userInfo: HomeUserInfo,
    configMessage: String?,
    currentNotice: HomeNotice?,
    topSections: List<HomeSectionConfig>,
    mainSections: List<HomeSectionConfig>,
    spotlightBanners: List<HomeNotice>,
    recentlyUsedEntries: List<HomeEntry>,
    quickFormMode: HomeQuickFormMode,
    quickTranslateText: String,
    quickDictionaryText: String,
    checkinSummary: HomeCheckinSummary,
    isCheckinPlaying: Boolean,
    bottomContentPadding: Dp = 0.dp,
    actions: HomeContentActions,
) {
    val metrics = LocalYypUiMetrics.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The same 1240.dp limit is passed for compact, medium and expanded widths, so the cap
        // does not change with window class; only the page padding and the layout choice below do.
        val contentModifier = Modifier
            .yypReadableWidth(
                adaptiveInfo,
                compactMaxWidth = 1240.dp,
                mediumMaxWidth = 1240.dp,
                expandedMaxWidth = 1240.dp,
            )
            .fillMaxWidth()
            .padding(
                start = adaptiveInfo.pageHorizontalPadding,
                top = metrics.scaled(14.dp),
                end = adaptiveInfo.pageHorizontalPadding,
                bottom = if (adaptiveInfo.supportsSupportingPane) {
                    // The caller's bottomContentPadding is added after scaling and is not scaled
                    // itself. For example, 20.dp gives scaled(44.dp) + 20.dp here and
                    // scaled(36.dp) + 20.dp in the single-column case.
                    metrics.scaled(44.dp) + bottomContentPadding
                } else {
                    metrics.scaled(36.dp) + bottomContentPadding
                },
            )
        // The same flag picks both the larger bottom padding above and the two-column layout, so
        // the two always change together.
        if (adaptiveInfo.supportsSupportingPane) {
            HomeExpandedContent(
                modifier = contentModifier,
                session = session,
                userInfo = userInfo,
                configMessage = configMessage,
                currentNotice = currentNotice,
                topSections = topSections,
                mainSections = mainSections,
                spotlightBanners = spotlightBanners,
                recentlyUsedEntries = recentlyUsedEntries,
                quickFormMode = quickFormMode,
                quickTranslateText = quickTranslateText,
                quickDictionaryText = quickDictionaryText,
                checkinSummary = checkinSummary,
                isCheckinPlaying = isCheckinPlaying,
                actions = actions,
            )
        } else {
            HomeCompactContent(
                modifier = contentModifier,
                session = session,
                userInfo = userInfo,
                configMessage = configMessage,
                currentNotice = currentNotice,
                topSections = topSections,
                mainSections = mainSections,
                spotlightBanners = spotlightBanners,
                recentlyUsedEntries = recentlyUsedEntries,
                quickFormMode = quickFormMode,
                quickTranslateText = quickTranslateText,
                quickDictionaryText = quickDictionaryText,
                checkinSummary = checkinSummary,
                isCheckinPlaying = isCheckinPlaying,
                actions = actions,
            )
        }
    }
}

/**
 * Single-column order: top block, then recently used entries, then every main section in list
 * order. Banners use one column here.
 */
@Composable
private fun HomeCompactContent(
    modifier: Modifier,
    session: AuthSession?,
    userInfo: HomeUserInfo,
    configMessage: String?,
    currentNotice: HomeNotice?,
    topSections: List<HomeSectionConfig>,
    mainSections: List<HomeSectionConfig>,
    spotlightBanners: List<HomeNotice>,
    recentlyUsedEntries: List<HomeEntry>,
    quickFormMode: HomeQuickFormMode,
    quickTranslateText: String,
    quickDictionaryText: String,
    checkinSummary: HomeCheckinSummary,
    isCheckinPlaying: Boolean,
    actions: HomeContentActions,
) {
    val metrics = LocalYypUiMetrics.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(metrics.scaled(24.dp)),
        horizontalAlignment = Alignment.Start,
    ) {
        HomeTopContent(
            session = session,
            userInfo = userInfo,
            configMessage = configMessage,
            currentNotice = currentNotice,
            topSections = topSections,
            spotlightBanners = spotlightBanners,
            quickFormMode = quickFormMode,
            quickTranslateText = quickTranslateText,
            quickDictionaryText = quickDictionaryText,
            checkinSummary = checkinSummary,
            isCheckinPlaying = isCheckinPlaying,
            actions = actions,
        )
        // The recently used section is left out entirely when the list is empty, rather than drawn
        // as an empty section.
        if (recentlyUsedEntries.isNotEmpty()) {
            HomeRecentlyUsedSection(entries = recentlyUsedEntries, onOpenEntry = actions.onOpenEntry)
        }
        // Every main section is shown here, unlike the expanded layout, which divides them between
        // two columns.
        mainSections.forEach { section ->
            HomeConfiguredSection(
                section = section,
                quickFormMode = quickFormMode,
                quickTranslateText = quickTranslateText,
                quickDictionaryText = quickDictionaryText,
                checkinSummary = checkinSummary,
                isCheckinPlaying = isCheckinPlaying,
                bannerColumns = 1,
                actions = actions,
            )
        }
    }
}

/**
 * Two equal-width columns (weight 1f each) aligned to the top. Sections use bannerColumns = 2,
 * while the top block keeps its sections at one banner column.
 */
@Composable
private fun HomeExpandedContent(
    modifier: Modifier,
    session: AuthSession?,
    userInfo: HomeUserInfo,
    configMessage: String?,
    currentNotice: HomeNotice?,
    topSections: List<HomeSectionConfig>,
    mainSections: List<HomeSectionConfig>,
    spotlightBanners: List<HomeNotice>,
    recentlyUsedEntries: List<HomeEntry>,
    quickFormMode: HomeQuickFormMode,
    quickTranslateText: String,
    quickDictionaryText: String,
    checkinSummary: HomeCheckinSummary,
    isCheckinPlaying: Boolean,
    actions: HomeContentActions,
) {
    val metrics = LocalYypUiMetrics.current
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(22.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Left column: the shared top block followed by the column-0 share of mainSections.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(24.dp)),
            horizontalAlignment = Alignment.Start,
        ) {
            HomeTopContent(
                session = session,
                userInfo = userInfo,
                configMessage = configMessage,
                currentNotice = currentNotice,
                topSections = topSections,
                spotlightBanners = spotlightBanners,
                quickFormMode = quickFormMode,
                quickTranslateText = quickTranslateText,
                quickDictionaryText = quickDictionaryText,
                checkinSummary = checkinSummary,
                isCheckinPlaying = isCheckinPlaying,
                actions = actions,
            )
            // Each column filters the full mainSections list independently. A section therefore
            // appears in exactly one column only as long as the two calls split the list without
            // overlap, which expandedMainSections does for columns 0 and 1.
            expandedMainSections(mainSections, column = 0).forEach { section ->
                HomeConfiguredSection(
                    section = section,
                    quickFormMode = quickFormMode,
                    quickTranslateText = quickTranslateText,
                    quickDictionaryText = quickDictionaryText,
                    checkinSummary = checkinSummary,
                    isCheckinPlaying = isCheckinPlaying,
                    bannerColumns = 2,
                    actions = actions,
                )
            }
        }
        // Right column: recently used entries at the top when present, then the column-1 share of
        // mainSections.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(24.dp)),
            horizontalAlignment = Alignment.Start,
        ) {
            if (recentlyUsedEntries.isNotEmpty()) {
                HomeRecentlyUsedSection(
                    entries = recentlyUsedEntries,
                    onOpenEntry = actions.onOpenEntry,
                )
            }
            // With no recently used entries and no column-1 sections, this column still takes half
            // the width and stays empty.
            expandedMainSections(mainSections, column = 1).forEach { section ->
                HomeConfiguredSection(
                    section = section,
                    quickFormMode = quickFormMode,
                    quickTranslateText = quickTranslateText,
                    quickDictionaryText = quickDictionaryText,
                    checkinSummary = checkinSummary,
                    isCheckinPlaying = isCheckinPlaying,
                    bannerColumns = 2,
                    actions = actions,
                )
            }
        }
    }
}

/**
 * Declared on ColumnScope, so it adds its items directly to the caller's Column and uses that
 * Column's spacing instead of wrapping them in a layout of its own. The order is fixed: account,
 * config message, notice, top sections, spotlight banners.
 */
@Composable
private fun ColumnScope.HomeTopContent(
    session: AuthSession?,
    userInfo: HomeUserInfo,
    configMessage: String?,
    currentNotice: HomeNotice?,
    topSections: List<HomeSectionConfig>,
    spotlightBanners: List<HomeNotice>,
    quickFormMode: HomeQuickFormMode,
    quickTranslateText: String,
    quickDictionaryText: String,
    checkinSummary: HomeCheckinSummary,
    isCheckinPlaying: Boolean,
    actions: HomeContentActions,
) {
    HomeAccountSection(
        session = session,
        userInfo = userInfo,
        onOpenProfile = actions.onOpenProfile,
        onOpenLogin = actions.onOpenLogin,
    )
    // Shown only when a configuration message exists. Retrying goes through
    // actions.onRetryConfiguration.
    configMessage?.let { message ->
        InlineMessageBar(message = message, onRetry = actions.onRetryConfiguration)
    }
    // The notice is captured in each lambda so that open and close report the same notice that was
    // rendered.
    currentNotice?.let { notice ->
        HomeNoticeBar(
            notice = notice,
            onOpen = { actions.onOpenNotice(notice) },
            onClose = { actions.onCloseNotice(notice) },
        )
    }
    // Top sections always use one banner column, even in the two-column layout, where they sit
    // inside half the width.
    topSections.forEach { section ->
        HomeConfiguredSection(
            section = section,
            quickFormMode = quickFormMode,
            quickTranslateText = quickTranslateText,
            quickDictionaryText = quickDictionaryText,
            checkinSummary = checkinSummary,
            isCheckinPlaying = isCheckinPlaying,
            bannerColumns = 1,
            actions = actions,
        )
    }
    // Spotlight banners and the notice bar both open through actions.onOpenNotice.
    if (spotlightBanners.isNotEmpty()) {
        HomeBannerSection(banners = spotlightBanners, onOpenBanner = actions.onOpenNotice)
    }
}

/**
 * Adapter between the action bundle and HomeSection's separate callbacks. Opening check-in is
 * routed through onOpenEntry with HomeCatalog.checkin rather than through a dedicated action.
 */
@Composable
private fun HomeConfiguredSection(
    section: HomeSectionConfig,
    quickFormMode: HomeQuickFormMode,
    quickTranslateText: String,
    quickDictionaryText: String,
    checkinSummary: HomeCheckinSummary,
    isCheckinPlaying: Boolean,
    bannerColumns: Int,
    actions: HomeContentActions,
) {
    HomeSection(
        section = section,
        quickFormMode = quickFormMode,
        quickTranslateText = quickTranslateText,
        quickDictionaryText = quickDictionaryText,
        checkinSummary = checkinSummary,
        isCheckinPlaying = isCheckinPlaying,
        onToggleCheckinPlayback = actions.onToggleCheckinPlayback,
        onQuickFormModeChanged = actions.onQuickFormModeChanged,
        onQuickTranslateTextChanged = actions.onQuickTranslateTextChanged,
        onQuickDictionaryTextChanged = actions.onQuickDictionaryTextChanged,
        onSubmitQuickForm = actions.onSubmitQuickForm,
        onOpenEntry = actions.onOpenEntry,
        onOpenCheckin = { actions.onOpenEntry(HomeCatalog.checkin) },
        bannerColumns = bannerColumns,
    )
}

// Pinned sections go to their fixed column; the remaining sections alternate between the two columns.
private fun expandedMainSections(
    sections: List<HomeSectionConfig>,
    column: Int,
): List<HomeSectionConfig> {
    // Ids in primaryIds always go to column 0 and ids in supportingPrimaryIds to column 1. Any
    // other column value also selects supportingPrimaryIds.
    val primaryIds = setOf("quick-form", "practice-tools")
    val supportingPrimaryIds = setOf("learning-basics", "common-tools", "listening-video")
    val pairedIds = primaryIds + supportingPrimaryIds
    val primaryOffset = if (column == 0) primaryIds else supportingPrimaryIds
    // Alternation counts only the unpinned sections, so pinned ids do not shift it. For example,
    // with [a, quick-form, b, learning-basics, c, d], the unpinned list is [a, b, c, d]; column 0
    // gets indices 0 and 2 (a, c), and column 1 gets 1 and 3 (b, d).
    val othersOffset = sections.filterNot { it.id in pairedIds }
        .filterIndexed { itemIndex, _ -> itemIndex % 2 == column }
    // Pinned sections are placed first, in their original relative order, before the alternated
    // ones. Continuing the example, column 0 is [quick-form, a, c] and column 1 is
    // [learning-basics, b, d]. A duplicated pinned id appears twice in its column.
    return sections.filter { it.id in primaryOffset } + othersOffset
}
