/*
 * Provides two Compose screens for song search. The home screen fetches a search config once and
 * shows its hot singers and new songs, then turns a trimmed keyword into a list path. The list
 * screen drives a SongSearchListViewModel kept per keyword, which handles paged searching, singer
 * facet filtering and login limits, and it picks exactly one body state from the view model's
 * flags. Both screens leave only through onOpenProductPath path strings and show errors in a
 * SongMessageDialog, and that dialog is cleared whenever AppStrings.localeRevision changes. On the
 * list screen, submitSearch or selectSingerFacet must return true before performSearch is
 * launched.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.yypReadableWidth

/**
 * A composable getter, so it is read again on every recomposition and can only be used inside
 * composition; AppColors.dynamic picks one of the two given colors.
 */
val SongPageBackground: Color
    @Composable get() = AppColors.dynamic(Color(0xFFF5F6FA), Color(0xFF0D0F14))

/**
 * Returns the same AppColors.surface value as SongSearchFieldColor below.
 */
val SongPanelColor: Color
    @Composable get() = AppColors.surface

val SongOutlineColor: Color
    @Composable get() = AppColors.dynamic(Color(0xFFD9DDE6), Color(0x24FFFFFF))

/**
 * Passes AppColors.primaryText through unchanged; unlike the dynamic getters above, it supplies no
 * color pair of its own.
 */
val SongPrimaryText: Color
    @Composable get() = AppColors.primaryText

val SongSecondaryText: Color
    @Composable get() = AppColors.dynamic(Color(0xFF8A8F9C), Color(0xFF9CA3AF))

/**
 * Plain values, not composable getters, so they stay the same color whatever AppColors.dynamic
 * would choose; the list screen uses them for the search hint and refine hint text.
 */
val SongSummaryBlue = Color(0xFF2563EB)

val SongSummaryOrange = Color(0xFFF59E0B)

val SongHeaderBackground: Color
    @Composable get() = AppColors.dynamic(Color(0xFFF7F7FB), Color(0xFF141821))

val SongSearchFieldColor: Color
    @Composable get() = AppColors.surface

@Composable
fun SongSearchHomeScreen(
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: SongService = remember { SongService() },
) {
    // Only the typed text uses rememberSaveable, so it survives recreation; the config, loading
    // flag and error are rebuilt and the config is fetched again.
    val searchValue = rememberSaveable { mutableStateOf("") }
    // Starts at SongSearchConfig.Default so both sections can render before the fetch returns.
    val config = remember { mutableStateOf(SongSearchConfig.Default) }
    val loading = remember { mutableStateOf(false) }
    // An empty string means no dialog; any non-blank text opens the dialog at the end of this
    // function.
    val errorMessage = remember { mutableStateOf("") }
    val languageVersion = AppStrings.localeRevision
    // The message was resolved in the previous language, so a locale change drops it rather than
    // showing stale text; on first composition this only clears an already empty value.
    LaunchedEffect(languageVersion) { errorMessage.value = "" }
    // Keyed on Unit, so the config is fetched once while this screen stays in composition; the
    // loading flag drives the small spinner beside the new-songs title and is reset only after
    // fetchSearchConfig returns.
    LaunchedEffect(Unit) {
        loading.value = true
        config.value = service.fetchSearchConfig()
        loading.value = false
    }

    // Shared by header submit and hot singer chips. For example, "  abc " is trimmed to "abc",
    // written back so the header shows the trimmed text, and then opened as a list path; input
    // that trims to empty shows the error dialog instead.
    val openSearchFor: (String) -> Unit = { keyword ->
        val value = keyword.trim()
        if (value.isEmpty()) {
            errorMessage.value = AppStrings.get(R.string.media_8417f21e8b31)
        } else {
            searchValue.value = value
            onOpenProductPath(songSearchListProductPath(value))
        }
    }

    // Content window insets are set to zero, so the navigation bar inset is added by hand to the
    // list's bottom padding further down.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.song_title)) },
                navigationIcon = {
                    SongTopBarBackButton(onBack)
                },
                actions = {
                    SongTopBarActionButton(AppStrings.get(R.string.media_0b485a822925)) {
                        // A fixed path string, the same one the list screen's feedback action
                        // opens.
                        onOpenProductPath("/profile/feedbacks")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SongHeaderBackground,
                ),
            )
        },
        containerColor = SongPageBackground,
        contentWindowInsets = WindowInsets(0.dp),
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .fillMaxSize()
                .background(SongPageBackground)
                .padding(innerPadding),
        ) { info ->
        val isNotCompact = !info.isCompactWidth
        // Passes the counts 1, 2, 3, 3, 3 to info.adaptiveGridColumns; the result sets the grid
        // width of the new-songs section.
        val newSongColumns = info.adaptiveGridColumns(1, 2, 3, 3, 3)
        // Bottom padding is 32dp plus the navigation bar's bottom inset, so the last row is not
        // hidden behind the system bar.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                bottom = 32.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
            ),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // The header reads and writes searchValue directly, and submit searches its current
            // value; the third argument formats a fixed example keyword into the placeholder
            // string.
            item {
                SongSearchHeaderBlock(
                    searchValue.value,
                    AppStrings.get(R.string.media_9d5bf0c84850),
                    AppStrings.get(R.string.media_f794c4867e4e, "最佳损友 陈奕迅",),
                    info,
                    { searchValue.value = it },
                    { openSearchFor(searchValue.value) },
                )
            }
            item {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // All four readable-width limits are 1040dp, so on every width class except
                    // compact the content is capped at the same width and centered by the
                    // enclosing Box.
                    Column(
                        modifier = Modifier
                            .yypReadableWidth(
                                adaptiveInfo = info,
                                mediumMaxWidth = 1040.dp,
                                expandedMaxWidth = 1040.dp,
                                largeMaxWidth = 1040.dp,
                                extraLargeMaxWidth = 1040.dp,
                            )
                            .fillMaxWidth()
                            .padding(horizontal = info.pageHorizontalPadding, vertical = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(28.dp),
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            SongSectionTitle(AppStrings.get(R.string.media_d07e30d75bb9))
                            // Wide layouts keep every hot singer in one row; compact ones wrap after four.
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                maxItemsInEachRow = if (isNotCompact) Int.MAX_VALUE else 4,
                            ) {
                                // Chip colors cycle through SongHotChipColors by index modulo its
                                // size; with four colors, the fifth singer (index 4) would reuse
                                // the first color.
                                config.value.hotSingerList.forEachIndexed { index, hotSinger ->
                                    SongHotSearchChip(
                                        hotSinger,
                                        SongHotChipColors[index % SongHotChipColors.size],
                                        isNotCompact,
                                    ) { openSearchFor(hotSinger) }
                                }
                            }
                        }

                        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                SongSectionTitle(AppStrings.get(R.string.media_80920cd66728))
                                // The weighted Spacer pushes the loading spinner to the end of the
                                // row, after the section title.
                                Spacer(modifier = Modifier.weight(1f))
                                if (loading.value) {
                                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                                }
                            }
                            // A tapped new song opens its detail path, built from its uuid and
                            // displayLabel.
                            SongRecentSection(config.value.newSongList, newSongColumns) { item ->
                                onOpenProductPath(songDetailProductPath(item.uuid, item.displayLabel))
                            }
                        }
                    }
                }
            }
        }
        }
    }

    // Drawn after the Scaffold so it overlays the page; dismissing clears the message, which
    // removes the dialog on the next recomposition.
    if (errorMessage.value.isNotBlank()) {
        SongMessageDialog(
            AppStrings.get(R.string.media_5f02619a4d46),
            errorMessage.value,
        ) { errorMessage.value = "" }
    }
}

@Composable
fun SongSearchListScreen(
    session: AuthSession?,
    initialKeyword: String,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireLogin: () -> Unit,
    service: SongService = remember { SongService() },
) {
    // Searches launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The key includes the trimmed keyword, so each distinct keyword gets its own view model
    // instance in the owner's store; " abc" and "abc" share one.
    val viewModel: SongSearchListViewModel = viewModel(
        key = "song-search-list:${initialKeyword.trim()}",
    )
    // Title and message are kept apart so the dialog can fall back to a default title; the dialog
    // shows only while the message is non-blank.
    val errorDialog = remember { mutableStateOf("") }
    val errorTitle = remember { mutableStateOf("") }
    val languageVersion = AppStrings.localeRevision
    // Clears both dialog fields when the locale revision changes, because their text was resolved
    // in the previous language.
    LaunchedEffect(languageVersion) {
        errorTitle.value = ""
        errorDialog.value = ""
    }

    // Reruns when the signed-in openid (null when there is no session) or the keyword changes,
    // passing the current session so the view model can load for the new identity.
    LaunchedEffect(session?.openid, initialKeyword) {
        viewModel.loadInitialIfNeeded(session, initialKeyword, service)
    }

    // submitSearch returning false shows the empty-keyword error with an explicit title. True
    // launches performSearch with true, the same flag used by facet selection and retry, whereas
    // the load-more button passes false.
    val search: () -> Unit = {
        if (!viewModel.submitSearch()) {
            errorTitle.value = AppStrings.get(R.string.media_5f02619a4d46)
            errorDialog.value = AppStrings.get(R.string.media_8417f21e8b31)
        } else {
            scope.launch {
                viewModel.performSearch(session, service, true)
            }
        }
    }

    // An empty singer string selects "all"; a search runs only when selectSingerFacet returns
    // true.
    val selectSingerFacet: (String) -> Unit = { singer ->
        if (viewModel.selectSingerFacet(singer)) {
            scope.launch {
                viewModel.performSearch(session, service, true)
            }
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.tab_search)) },
                navigationIcon = {
                    SongTopBarBackButton(onBack)
                },
                actions = {
                    SongTopBarActionButton(AppStrings.get(R.string.media_0b485a822925)) {
                        onOpenProductPath("/profile/feedbacks")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SongHeaderBackground,
                ),
            )
        },
        containerColor = SongPageBackground,
        contentWindowInsets = WindowInsets(0.dp),
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .fillMaxSize()
                .background(SongPageBackground)
                .padding(innerPadding),
        ) { info ->
            val isNotCompact = !info.isCompactWidth
            // Search results use two columns on any non-compact width and one on compact.
            val gridColumns = if (isNotCompact) 2 else 1
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    bottom = 32.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
                ),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                item {
                    // Input changes go through UpdateInputTextAction wrapping the view model, and
                    // the placeholder argument is empty; the trailing content block adds hints and
                    // facet chips under the field.
                    SongSearchHeaderBlock(
                        viewModel.inputText,
                        AppStrings.get(R.string.media_9d5bf0c84850),
                        "",
                        info,
                        UpdateInputTextAction(viewModel),
                        search,
                    ) {
                        // The whole block, and its padding, is skipped unless at least one hint,
                        // facet or selection exists.
                        if (viewModel.searchHint.isNotBlank() ||
                            viewModel.refineHint.isNotBlank() ||
                            viewModel.singerFacets.isNotEmpty() ||
                            viewModel.selectedSinger.isNotBlank()
                        ) {
                            Column(
                                modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                if (viewModel.searchHint.isNotBlank()) {
                                    Text(
                                        text = viewModel.searchHint,
                                        color = SongSummaryBlue,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                if (viewModel.refineHint.isNotBlank()) {
                                    Text(
                                        text = viewModel.refineHint,
                                        color = SongSummaryOrange,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Chips also appear when a singer is selected but no facets came
                                // back, so the "all" chip can still clear that filter.
                                if (viewModel.singerFacets.isNotEmpty() || viewModel.selectedSinger.isNotBlank()) {
                                    FlowRow(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        // An empty selection means no singer filter is applied.
                                        FilterChip(
                                            selected = viewModel.selectedSinger.isEmpty(),
                                            onClick = { selectSingerFacet("") },
                                            label = { Text(stringResource(R.string.song_singer_all)) },
                                        )
                                        // A positive count is appended to the label, for example
                                        // label "X" with count 12 shows "X 12"; a count of zero or
                                        // less shows the label alone.
                                        viewModel.singerFacets.forEach { facet ->
                                            FilterChip(
                                                selected = viewModel.selectedSinger == facet.value,
                                                onClick = { selectSingerFacet(facet.value) },
                                                label = {
                                                    Text(
                                                        text = if (facet.count > 0) "${facet.label} ${facet.count}" else facet.label,
                                                        maxLines = 1,
                                                    )
                                                },
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The body states are checked in order: loading with no items shows a spinner, an
                // error with no items shows a retry card, no items shows a no-results card with a
                // feedback link, and otherwise the results show. Once items exist, loading or an
                // error never replace them.
                if (viewModel.loading && viewModel.items.isEmpty()) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 32.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                } else if (viewModel.errorText.isNotBlank() && viewModel.items.isEmpty()) {
                    item {
                        SongSearchCenteredContent(info) {
                            // The retry action runs the same fresh search as submitting again.
                            SongMessageCard(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 18.dp),
                                AppStrings.get(R.string.media_b9786d51c32d),
                                viewModel.errorText,
                                AppStrings.get(R.string.media_e2d53a6d3a6a),
                                { scope.launch { viewModel.performSearch(session, service, true) } },
                            )
                        }
                    }
                } else if (viewModel.items.isEmpty()) {
                    item {
                        SongSearchCenteredContent(info) {
                            // This action opens the view model's feedback submit path instead of
                            // searching.
                            SongMessageCard(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 18.dp),
                                AppStrings.get(R.string.media_4265af54b8f9),
                                AppStrings.get(R.string.media_b97d79723721),
                                AppStrings.get(R.string.media_76cebae8fee1),
                                { onOpenProductPath(viewModel.feedbackSubmitProductPath()) },
                            )
                        }
                    }
                } else {
                    item {
                        SongSearchCenteredContent(info) {
                            // A tapped result opens its detail path, built from its uuid and
                            // getDisplayTitle().
                            SongResultSection(viewModel.items, gridColumns) { item ->
                                onOpenProductPath(
                                    songDetailProductPath(item.uuid, item.getDisplayTitle()),
                                )
                            }
                        }
                    }
                    // In the footer the guest limit comes first: it shows a login button even when
                    // more pages exist, then load-more, then an end-of-results text.
                    item {
                        SongSearchCenteredContent(info) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                if (viewModel.isGuestLimited) {
                                    Button(onClick = onRequireLogin) {
                                        Text(text = AppStrings.get(R.string.common_login))
                                    }
                                } else if (viewModel.hasNext) {
                                    // The button is disabled while loadingMore is true, so
                                    // repeated taps cannot launch overlapping page requests.
                                    Button(
                                        onClick = {
                                            scope.launch {
                                                viewModel.performSearch(session, service, false)
                                            }
                                        },
                                        enabled = !viewModel.loadingMore,
                                    ) {
                                        if (viewModel.loadingMore) {
                                            // Only the height is fixed to 16dp here, unlike the
                                            // home screen spinner that uses size.
                                            CircularProgressIndicator(modifier = Modifier.height(16.dp), strokeWidth = 2.dp)
                                            Spacer(modifier = Modifier.width(8.dp))
                                        }
                                        Text(
                                            text = AppStrings.get(if (viewModel.loadingMore) R.string.media_514c33af5cf4 else R.string.media_8cdff5a6c9bc),
                                        )
                                    }
                                } else {
                                    Text(
                                        text = AppStrings.get(R.string.media_f68491635b9b),
                                        color = SongSecondaryText,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // This dialog shows only while the message is non-blank, whatever the title holds.
    if (errorDialog.value.isNotBlank()) {
        SongMessageDialog(
            // Falls back to the default title when none was set.
            errorTitle.value.ifBlank { AppStrings.get(R.string.media_ab3656a956f5) },
            errorDialog.value,
        ) {
            // Both fields are cleared, so a later error without its own title gets the default
            // title instead of an old one.
            errorTitle.value = ""
            errorDialog.value = ""
        }
    }
}
