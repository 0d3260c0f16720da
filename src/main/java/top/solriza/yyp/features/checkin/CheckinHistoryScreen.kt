/*
 * Builds two Compose screens for check-in cards: a history screen that switches between a paged,
 * filterable grid and a month calendar, and a personal-records screen that is a single list on
 * compact widths and a multi-column grid otherwise. The history screen reads its starting mode,
 * filter, sort and month from a settings store once, keeps them as local state and writes each
 * user change back to the store. A keyed effect asks the view model to load data for the active
 * mode, and the collected view-model state drives which loading, error, empty or item cells are
 * drawn. Taps on cards or days end in the membership callback or in a detail path with URL-encoded
 * query values. Shared helpers supply the paging footer, full-width grid cells and the card,
 * record and day cells.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.net.URLEncoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppLanguage
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypSegmentedControl

/**
 * Past check-in cards, as a filtered and sorted grid or as a month calendar. Guests see the first
 * page; members-only cards and locked days lead to the membership page.
 */
@Composable
fun CheckinHistoryScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onOpenProfileVip: () -> Unit,
    onRequireLogin: () -> Unit
) {
    // The context keys the settings store below, so a new context makes a new store and a fresh
    // read of the saved settings.
    val context = LocalContext.current
    val viewModel: CheckinHistoryViewModel = viewModel()
    // One service instance is kept for the life of this composition and is passed into every
    // view-model load call.
    val service = remember { CheckinService() }
    val store = remember(context) { CheckinSettingsStore(context) }
    // Read once per store. After that the local state is what the screen shows, and the store only
    // receives writes.
    val initial = remember(store) { store.loadHistorySettings() }
    var displayMode by remember { mutableStateOf(initial.displayMode) }
    var filter by remember { mutableStateOf(initial.filter) }
    var sort by remember { mutableStateOf(initial.sort) }
    var month by remember { mutableStateOf(YearMonth.of(initial.calendarYear, initial.calendarMonth)) }
    val listState by viewModel.listState.collectAsState()
    val calendarState by viewModel.calendarState.collectAsState()
    // Kept across recompositions for as long as both navigation callbacks stay the same objects,
    // so the grid cells get a stable click handler.
    val openItem = remember(onOpenProfileVip, onOpenProductPath) { HistoryItemOpener(onOpenProfileVip, onOpenProductPath) }
    val openDay = remember(onOpenProfileVip, onOpenProductPath) { CalendarDayOpener(onOpenProfileVip, onOpenProductPath) }

    // Restarts whenever the session, mode, filter, sort or month changes, and only calls the
    // loader for the current mode. Changing the month while in list mode still restarts the
    // effect, which then calls the list loader with the unchanged filter and sort.
    LaunchedEffect(session, displayMode, filter, sort, month) {
        when (displayMode) {
            CheckinHistoryDisplayMode.List -> viewModel.loadListIfNeeded(session, service, filter, sort)
            CheckinHistoryDisplayMode.Calendar -> viewModel.loadCalendarIfNeeded(session, service, month.year, month.monthValue)
        }
    }
    // Updates the visible month and records it in the same store the initial settings come from,
    // so the chosen month is restored when the screen is opened again.
    fun showMonth(next: YearMonth) {
        month = next
        store.saveHistoryCalendarMonth(next.year, next.monthValue)
    }

    // Both modes share one grid. The list mode fills it with card cells, while the calendar takes
    // a single cell spanning every column.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsCheckinHistoryScreenKt.checkinHistoryTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsCheckinHistoryScreenKt.checkinHistoryBackIcon)
                },
                actions = {
                    TextButton(
                        onClick = { onOpenProductPath("/checkin/my") },
                        content = ComposableSingletonsCheckinHistoryScreenKt.textButtonLabel
                    )
                }
            )
        },
        containerColor = checkinPageBackground,
        contentWindowInsets = CheckinScaffoldContentWindowInsets
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) { adaptiveInfo ->
            LazyVerticalGrid(
                columns = GridCells.Fixed(adaptiveInfo.adaptiveGridColumns(compactColumns = 2, mediumColumns = 3)),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = adaptiveInfo.resolvedHorizontalPadding(16.dp), vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The mode switch always comes first and spans the full width. A selection changes
                // the local state and is saved straight away.
                fullWidthItem {
                    YypSegmentedControl(
                        items = CheckinHistoryDisplayMode.entries,
                        selectedItem = displayMode,
                        label = { it.title },
                        onSelect = { mode ->
                            displayMode = mode
                            store.saveHistoryDisplayMode(mode)
                        },
                        trackColor = checkinControlSurface,
                        selectedContainerColor = checkinSurface,
                        selectedBorderColor = checkinSubtleStroke,
                        selectedContentColor = checkinPrimaryText,
                        unselectedContentColor = checkinSecondaryText
                    )
                }
                // The items emitted here depend on the mode. Switching mode rebuilds the grid
                // contents below the switch, while the other mode's view-model state stays
                // collected.
                when (displayMode) {
                    // Filter and sort changes are persisted and also restart the load effect
                    // through its keys. Retry and load-more read the filter and sort captured at
                    // this recomposition.
                    CheckinHistoryDisplayMode.List -> historyListItems(
                        state = listState,
                        filter = filter,
                        sort = sort,
                        onFilterChange = { next ->
                            filter = next
                            store.saveHistoryFilter(next)
                        },
                        onSortChange = { next ->
                            sort = next
                            store.saveHistorySort(next)
                        },
                        onOpen = openItem,
                        onRetry = { viewModel.reloadList(session, service, filter, sort) },
                        onLoadMore = { viewModel.loadMoreList(session, service, filter, sort, onRequireLogin) }
                    )

                    // The calendar is one full-width cell. Month changes go through showMonth, so
                    // arrow taps, the jump-to-now button and persistence all share one path.
                    CheckinHistoryDisplayMode.Calendar -> fullWidthItem {
                        CheckinHistoryCalendar(
                            state = calendarState,
                            month = month,
                            onMonthChange = ::showMonth,
                            onRetry = { viewModel.reloadCalendar(session, service, month.year, month.monthValue) },
                            onOpenDay = openDay
                        )
                    }
                }
            }
        }
    }
}

/** The viewer's own submitted readings, newest first; each opens its card. */
@Composable
fun CheckinMyRecordsScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireLogin: () -> Unit
) {
    // Unlike the history screen, this screen keeps no settings. Its only load trigger is the
    // session.
    val viewModel: CheckinMyRecordsViewModel = viewModel()
    val service = remember { CheckinService() }
    val state by viewModel.uiState.collectAsState()
    // Re-runs when the session changes. The login callback is handed to the view model, which
    // decides when to use it.
    LaunchedEffect(session) { viewModel.loadIfNeeded(session, service, onRequireLogin) }
    // Records open without an access token. Because the token is blank, checkinDetailPath adds
    // only the uuid parameter.
    val onOpen = remember(onOpenProductPath) {
        { record: CheckinPersonalRecord -> onOpenProductPath(checkinDetailPath(record.checkinUuid, "")) }
    }
    val onRetry = { viewModel.reload(session, service, onRequireLogin) }
    val onLoadMore = { viewModel.loadMore(session, service, onRequireLogin) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsCheckinHistoryScreenKt.secondaryTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsCheckinHistoryScreenKt.secondaryBackIcon)
                }
            )
        },
        containerColor = checkinPageBackground,
        contentWindowInsets = CheckinScaffoldContentWindowInsets
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) { adaptiveInfo ->
            val padding = PaddingValues(horizontal = adaptiveInfo.resolvedHorizontalPadding(16.dp), vertical = 12.dp)
            // Compact widths get a one-column list of rows. Wider layouts get a grid with 3 to 6
            // columns depending on the width class.
            if (adaptiveInfo.isCompactWidth) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = padding,
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Branch order matters. A spinner appears only while loading with nothing
                    // shown, and a full error block only when there are no items. Once items
                    // exist, errors surface only in the paging footer.
                    when {
                        state.loading && state.items.isEmpty() -> item(content = ComposableSingletonsCheckinHistoryScreenKt.loadingPanelItemThird)
                        state.errorText.isNotBlank() && state.items.isEmpty() -> item { ErrorBlock(state.errorText, onRetry) }
                        state.items.isEmpty() -> item { CheckinEmptyText(AppStrings.get(R.string.checkin_my_records_empty)) }
                        else -> items(state.items.size, key = { state.items[it].id }) { index ->
                            PersonalRecordRowContent(state.items[index], onOpen)()
                        }
                    }
                    // The guest flag is always false here, so this footer never shows the guest
                    // text.
                    item { CheckinPagingFooter(state.hasNext, state.loadingMore, false, state.errorText, state.items.isNotEmpty(), onLoadMore) }
                    // A trailing spacer is added only in the list layout. The grid layout ends at
                    // its footer.
                    item(content = ComposableSingletonsCheckinHistoryScreenKt.spacer20ItemSecond)
                }
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(adaptiveInfo.adaptiveGridColumns(mediumColumns = 3, expandedColumns = 4, largeColumns = 5, extraLargeColumns = 6)),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = padding,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    when {
                        // These states use the same order as the list branch, so both layouts show
                        // the same state for the same data.
                        state.loading && state.items.isEmpty() -> item(
                            span = { GridItemSpan(maxLineSpan) },
                            content = ComposableSingletonsCheckinHistoryScreenKt.loadingPanelGridItemSecond
                        )
                        state.errorText.isNotBlank() && state.items.isEmpty() -> fullWidthItem { ErrorBlock(state.errorText, onRetry) }
                        state.items.isEmpty() -> fullWidthItem { CheckinEmptyText(AppStrings.get(R.string.checkin_my_records_empty)) }
                        else -> items(state.items.size, key = { state.items[it].id }) { index ->
                            CheckinMyRecordGridItem(state.items[index], onOpen)
                        }
                    }
                    // The footer spans every column, so it sits below the last row however many
                    // columns there are.
                    fullWidthItem {
                        CheckinPagingFooter(state.hasNext, state.loadingMore, false, state.errorText, state.items.isNotEmpty(), onLoadMore)
                    }
                }
            }
        }
    }
}

/** One past card in the history grid: date, title, its Chinese line and where the viewer stands. */
@Composable
internal fun CheckinHistoryRow(
    item: CheckinHistoryItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    shape: RoundedCornerShape = RoundedCornerShape(14.dp),
    border: BorderStroke? = null
) {
    // The whole card is one clickable surface. The shape and optional border let callers restyle
    // it without changing the content.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = shape,
        color = checkinSurface,
        border = border
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = item.date,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelMedium,
                    color = checkinTertiaryText
                )
                // The members-only badge is tinted with the danger colour at 10% alpha inside a
                // fully rounded pill.
                if (item.showVipBadge) {
                    Box(modifier = Modifier.background(checkinDanger.copy(alpha = 0.10f), RoundedCornerShape(50))) {
                        dangerLabelSmall()
                    }
                }
            }
            Text(
                text = item.displayTitle,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = checkinPrimaryText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The Chinese line is dropped in compact mode or when it is blank, so compact cards
            // show only date, title and status.
            if (!compact && item.chinese.isNotBlank()) {
                Text(
                    text = item.chinese,
                    style = MaterialTheme.typography.bodyMedium,
                    color = checkinSecondaryText,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The status colour follows a priority. A checked card is green even when it also
            // needs membership, and only an unchecked card that needs membership is tinted as a
            // warning.
            Text(
                text = item.statusLabel,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Medium,
                color = when {
                    item.checked -> checkinSuccess
                    item.needVip -> checkinWarning
                    else -> checkinBrand
                }
            )
        }
    }
}

/** A personal record inside its grid cell: the issue date block beside the card's line. */
@Composable
internal fun CheckinMyRecordSurfaceContent(item: CheckinPersonalRecord, onOpen: (CheckinPersonalRecord) -> Unit) {
    // The click is set on the column and applied before the padding, so the padded area is
    // clickable as well.
    Column(
        modifier = Modifier
            .clickable(onClick = CheckinMyRecordOpenAction(onOpen, item))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CheckinRecordIssueDate(item)
            Spacer(Modifier.weight(1f))
            // Unlike the list row, this badge ignores any viewed flag and shows whenever the
            // record has a new answer.
            if (item.hasNewAnswer) CheckinNewAnswerBadge()
        }
        Text(
            text = item.displayTitle,
            style = MaterialTheme.typography.bodyMedium,
            color = checkinPrimaryText,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** A personal record as a list row; the new-answer badge shows until the row has been viewed. */
@Composable
internal fun CheckinPersonalRecordRow(item: CheckinPersonalRecord, isViewed: Boolean, onClick: () -> Unit) {
    // Used for list layouts. The caller supplies whether the record has been viewed and what a
    // click does.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = checkinSurface,
        border = BorderStroke(1.dp, checkinSubtleStroke)
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CheckinRecordIssueDate(item)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = item.displayTitle,
                    style = MaterialTheme.typography.bodyLarge,
                    color = checkinPrimaryText,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Text(text = item.displayDate, style = MaterialTheme.typography.bodySmall, color = checkinTertiaryText)
            }
            // The badge needs both a new answer and an unviewed row. Once the caller marks the row
            // viewed, the badge disappears even if the new-answer flag stays set.
            if (item.hasNewAnswer && !isViewed) CheckinNewAnswerBadge()
        }
    }
}

/**
 * Puts a loading row inside a bordered card that spans the full width, matching the look of the
 * record rows.
 */
@Composable
internal fun CheckinLoadingPanel(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = checkinSurface,
        border = BorderStroke(1.dp, checkinSubtleStroke)
    ) {
        LoadingRow(text)
    }
}

/** Members-only cards lead to the membership page; the others open their detail. */
internal fun openHistoryItem(onRequireVip: () -> Unit, onOpenProductPath: (String) -> Unit, item: CheckinHistoryItem) {
    // The membership check comes first, so a members-only card never builds a detail path. Other
    // cards pass their access token along, and it is dropped from the path when blank.
    if (item.needVip) {
        onRequireVip()
    } else {
        onOpenProductPath(checkinDetailPath(item.uuid, item.accessToken))
    }
}

/**
 * Locked and members-only days lead to the membership page; days with a card to show open it;
 * future and empty days do nothing.
 */
internal fun openCalendarDay(onRequireVip: () -> Unit, onOpenProductPath: (String) -> Unit, day: CheckinCalendarDay) {
    // Branches are checked in order. Membership or a locked status wins even when the day could
    // open a detail. A day matching neither branch is ignored without feedback.
    when {
        day.needVip || day.status == CheckinCalendarDayStatus.Locked -> onRequireVip()
        day.canOpenDetail -> onOpenProductPath(checkinDetailPath(day.checkinId, day.accessToken))
    }
}

/**
 * Builds the in-app detail route from a uuid and an optional access token.
 */
private fun checkinDetailPath(uuid: String, accessToken: String): String {
    // URLEncoder applies form encoding in UTF-8, so a space becomes "+" and "/" becomes "%2F". For
    // example, the uuid "a b/c" is written as "a+b%2Fc".
    val encode = { value: String -> URLEncoder.encode(value, Charsets.UTF_8.name()) }
    return buildString {
        append("/checkin/detail?uuid=").append(encode(uuid))
        // A blank token leaves no accessToken parameter at all. For example, uuid "u1" with token
        // "" gives "/checkin/detail?uuid=u1".
        if (accessToken.isNotBlank()) append("&accessToken=").append(encode(accessToken))
    }
}

/**
 * Spans maxLineSpan, so the cell takes the whole row whether the grid currently has 2, 3 or more
 * columns.
 */
private fun LazyGridScope.fullWidthItem(content: @Composable () -> Unit) {
    item(span = { GridItemSpan(maxLineSpan) }) { content() }
}

/**
 * Emits the list mode's cells into the shared grid in a fixed order: the controls row, then one
 * state block (spinner, error, empty text or the cards), then the paging footer.
 */
private fun LazyGridScope.historyListItems(
    state: CheckinHistoryListUiState,
    filter: CheckinHistoryFilter,
    sort: CheckinHistorySort,
    onFilterChange: (CheckinHistoryFilter) -> Unit,
    onSortChange: (CheckinHistorySort) -> Unit,
    onOpen: (CheckinHistoryItem) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit
) {
    // Filter chips and the sort toggle share one full-width row. The spacer pushes the sort button
    // to the trailing edge.
    fullWidthItem {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One chip per filter value, with exactly the current value selected. Choosing a chip
            // reports it upward and does not change anything locally.
            CheckinHistoryFilter.entries.forEach { option ->
                FilterChip(
                    selected = option == filter,
                    onClick = { onFilterChange(option) },
                    label = { Text(option.title) }
                )
            }
            Spacer(Modifier.weight(1f))
            // The button flips the sort. Newest becomes Oldest, and any other value, Oldest
            // included, becomes Newest.
            TextButton(
                onClick = {
                    onSortChange(if (sort == CheckinHistorySort.Newest) CheckinHistorySort.Oldest else CheckinHistorySort.Newest)
                }
            ) {
                Text(sort.title)
            }
        }
    }
    when {
        // The spinner spans all columns, like fullWidthItem, and appears only while the first page
        // loads with no cards shown.
        state.loading && state.items.isEmpty() -> item(
            span = { GridItemSpan(maxLineSpan) },
            content = ComposableSingletonsCheckinHistoryScreenKt.loadingPanelGridItem
        )
        // A full error block with a retry button appears only when there are no cards. A failed
        // later page shows its error in the footer instead.
        state.errorText.isNotBlank() && state.items.isEmpty() -> fullWidthItem {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = state.errorText, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                TextButton(onClick = onRetry, content = textButtonLabel1)
            }
        }
        state.items.isEmpty() -> fullWidthItem { CheckinEmptyText(AppStrings.get(R.string.checkin_history_empty)) }
        else -> {
            // The card builder is created once per emission and reused for every index.
            val itemContent = CheckinHistoryItemContent(state.items, onOpen)
            // Keys come from the selector and must be unique among the items, as lazy grids
            // require, so that cards keep their state when pages are added or the order changes.
            items(state.items.size, key = { CheckinHistoryItemIdSelector(state.items[it]) }) { index ->
                with(itemContent) { invoke(index) }
            }
        }
    }
    fullWidthItem {
        // The guest flag comes from the list state, so guests see the account prompt here once at
        // least one card is shown.
        CheckinPagingFooter(state.hasNext, state.loadingMore, state.isGuest, state.errorText, state.items.isNotEmpty(), onLoadMore)
    }
}

/**
 * The button under a paged list: a failed page shows its error as a retry, otherwise "more" while
 * there are further pages; guests are told that more needs an account.
 */
@Composable
private fun CheckinPagingFooter(
    hasNext: Boolean,
    isLoadingMore: Boolean,
    isGuest: Boolean,
    errorText: String,
    hasItems: Boolean,
    onLoadMore: () -> Unit
) {
    // Hidden with no items, or with no further page and no error. For example, hasNext false with
    // errorText "timeout" still shows the button, labelled "timeout", and tapping it calls
    // onLoadMore.
    if (!hasItems || (!hasNext && errorText.isBlank())) return
    // Disabled while a page is loading, so repeated taps cannot start overlapping page loads from
    // this button.
    TextButton(
        onClick = onLoadMore,
        modifier = Modifier.fillMaxWidth(),
        enabled = !isLoadingMore
    ) {
        // Label priority: an error, then the guest text, then the loading text, and otherwise the
        // plain more text.
        Text(
            when {
                errorText.isNotBlank() -> errorText
                isGuest -> AppStrings.get(R.string.media_7de670de88dc)
                isLoadingMore -> AppStrings.get(R.string.media_30350f719a56)
                else -> AppStrings.get(R.string.media_3a0fab4978fb)
            }
        )
    }
}

/** The month view: month switcher, the month's counts and a Sunday-first grid of days. */
@Composable
private fun CheckinHistoryCalendar(
    state: CheckinHistoryCalendarUiState,
    month: YearMonth,
    onMonthChange: (YearMonth) -> Unit,
    onRetry: () -> Unit,
    onOpenDay: (CheckinCalendarDay) -> Unit
) {
    // Top to bottom: month switcher, an optional jump back to the current month, then the loading,
    // error or data section.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Going back stops at January 2020. At 2020-01 both conditions are false, while
            // 2020-02 or any month of 2021 keeps the button enabled.
            IconButton(onClick = { onMonthChange(month.minusMonths(1)) }, enabled = month.year > 2020 || month.monthValue > 1) {
                Icon(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, contentDescription = AppStrings.get(R.string.checkin_calendar_previous_month))
            }
            Text(
                text = AppStrings.get(R.string.media_a9eb0a8490fc, month.year, month.monthValue),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            // Moving forward is allowed only while the shown month is before the current month, so
            // the view never goes past the current month.
            IconButton(onClick = { onMonthChange(month.plusMonths(1)) }, enabled = month < YearMonth.now()) {
                Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = AppStrings.get(R.string.checkin_calendar_next_month))
            }
        }
        // The jump button appears only away from the current month, and it goes through the same
        // month-change path as the arrows.
        if (month != YearMonth.now()) {
            OutlinedButton(
                onClick = { onMonthChange(YearMonth.now()) },
                modifier = Modifier.align(Alignment.CenterHorizontally),
                content = outlinedButtonLabel
            )
        }
        // Whenever data is present it is drawn, whatever the loading or error flags say. Without
        // data, the spinner shows while loading, then an error block if there is error text, and
        // otherwise nothing.
        val data = state.data
        when {
            state.loading && data == null -> CheckinLoadingPanel(AppStrings.get(R.string.media_1c19407b9cba))
            data == null -> {
                if (state.errorText.isNotBlank()) ErrorBlock(state.errorText, onRetry)
            }
            else -> {
                CheckinCalendarSummaryRow(data.summary)
                CheckinCalendarGrid(data, onOpenDay)
            }
        }
    }
}

@Composable
private fun CheckinCalendarSummaryRow(summary: CheckinCalendarSummary) {
    // Four columns spaced evenly, each with a large count above a small label, in the fixed order
    // of the list below.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        listOf(
            // Each label with its count.
            R.string.media_263ea2640146 to summary.checkedDays,
            R.string.media_5bc4238d83bf to summary.missedDays,
            R.string.media_05be897c5751 to summary.availableDays,
            R.string.media_bf9f91d66816 to summary.lockedDays
        ).forEach { (labelResId, count) ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = count.toString(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                Text(text = AppStrings.get(labelResId), style = MaterialTheme.typography.labelSmall, color = checkinSecondaryText)
            }
        }
    }
}

@Composable
private fun CheckinCalendarGrid(data: CheckinCalendarMonth, onOpenDay: (CheckinCalendarDay) -> Unit) {
    // The app's language, not the system's: a system language the app lacks shows Simplified Chinese.
    val locale = Locale.forLanguageTag(AppLanguage.fromLanguageTag(AppLocaleManager.preferredLocale().toLanguageTag()).languageTag)
    // Starting from Sunday and adding 0 to 6 days wraps through the week, giving Sunday through
    // Saturday for the header row.
    val weekdays = (0L..6L).map { DayOfWeek.SUNDAY.plus(it) }
    // Blank cells before the 1st line the days up under their weekday; the server's days are
    // placed by their own date, so a missing day leaves a blank cell too.
    val cells = remember(data) {
        // The year is raised to at least 2020 and the month is clamped into 1..12, so out-of-range
        // server values still produce a real month to lay out.
        val first = YearMonth.of(data.year.coerceAtLeast(2020), data.month.coerceIn(1, 12)).atDay(1)
        val byDate = data.days.associateBy { it.date }
        // ISO weekday values run from Monday = 1 to Sunday = 7, so modulo 7 makes Sunday 0. For
        // example, a month starting on a Wednesday (3) gets three blank cells for Sunday, Monday
        // and Tuesday.
        val leading = first.dayOfWeek.value % 7
        List(leading) { CheckinCalendarCell("blank-$it", null) } +
            (1..first.lengthOfMonth()).map { dayOfMonth ->
                val date = first.withDayOfMonth(dayOfMonth).toString()
                // Each cell is keyed by its date, and blank cells by "blank-" plus their index, so
                // the two kinds of key never collide.
                CheckinCalendarCell(date, byDate[date])
            }
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row {
            weekdays.forEach { weekday ->
                Text(
                    text = weekday.getDisplayName(TextStyle.NARROW, locale),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                    color = checkinTertiaryText
                )
            }
        }
        // Cells are cut into rows of seven. For example, 3 blanks plus 30 days make 33 cells,
        // giving five rows with 7, 7, 7, 7 and 5 cells.
        cells.chunked(7).forEach { week ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                week.forEach { cell ->
                    Box(modifier = Modifier.weight(1f)) {
                        // A date with no server entry still takes its weighted box, which stays
                        // empty, so later days keep their column.
                        if (cell.day != null) CheckinCalendarDayCell(cell.day, onOpenDay)
                    }
                }
                // Pads a short last row with weighted spacers. In the 33-cell example, two spacers
                // keep each of the last five cells at one seventh of the width.
                repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun CheckinCalendarDayCell(day: CheckinCalendarDay, onOpenDay: (CheckinCalendarDay) -> Unit) {
    // Only checked, missed and available days get a fill. Locked, future and any other status stay
    // transparent.
    val background = when (day.status) {
        CheckinCalendarDayStatus.Checked -> checkinSuccess.copy(alpha = 0.16f)
        CheckinCalendarDayStatus.Missed -> checkinDanger.copy(alpha = 0.10f)
        CheckinCalendarDayStatus.Available -> checkinBrandWash
        else -> Color.Transparent
    }
    // Shows the day number when the date parses as ISO. Otherwise the raw date string is shown
    // rather than failing.
    val dayOfMonth = runCatching { LocalDate.parse(day.date).dayOfMonth.toString() }.getOrDefault(day.date)
    // The square cell is always clickable. Whether a tap does anything is decided by the callback.
    // The spoken description joins date and title and is trimmed, so an empty title leaves just
    // the date.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .background(background, RoundedCornerShape(10.dp))
            .clickable { onOpenDay(day) }
            .semantics { contentDescription = "${day.date} ${day.title}".trim() },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Future days use the tertiary colour and today is bold. The two flags are applied
        // independently.
        Text(
            text = dayOfMonth,
            color = if (day.status == CheckinCalendarDayStatus.Future) checkinTertiaryText else checkinPrimaryText,
            fontWeight = if (day.isToday) FontWeight.Bold else FontWeight.Normal
        )
        // A lock or members-only badge takes precedence, so a locked today shows the lock icon in
        // place of the today label.
        when {
            day.status == CheckinCalendarDayStatus.Locked || day.showVipBadge -> Icon(
                Icons.Rounded.Lock,
                contentDescription = null,
                modifier = Modifier.height(12.dp),
                tint = checkinWarning
            )
            // The label inherits the small label text style through the composition local, so it
            // needs no style of its own.
            day.isToday -> CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.labelSmall) {
                primaryBoldLabel()
            }
        }
    }
}

/**
 * Draws the issue month-day over the year in a fixed 56 dp column, so the titles next to it line
 * up across rows.
 */
@Composable
private fun CheckinRecordIssueDate(item: CheckinPersonalRecord) {
    // The column carries one spoken description taken from the record, alongside the two short
    // visual lines.
    Column(
        modifier = Modifier
            .width(56.dp)
            .semantics { contentDescription = item.issueAccessibilityText },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = item.issueMonthDayText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = checkinBrand)
        Text(text = item.issueYearText, style = MaterialTheme.typography.labelSmall, color = checkinTertiaryText)
    }
}

/**
 * A pill-shaped tag, with corners at 50% of its size, tinted in the danger colour and used on
 * records that have a new answer.
 */
@Composable
private fun CheckinNewAnswerBadge() {
    Text(
        text = AppStrings.get(R.string.checkin_record_new_answer),
        modifier = Modifier
            .background(checkinDanger.copy(alpha = 0.10f), RoundedCornerShape(50))
            .padding(horizontal = 7.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelSmall,
        color = checkinDanger
    )
}
