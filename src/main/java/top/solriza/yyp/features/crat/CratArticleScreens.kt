/*
 * Renders two crat screens on top of AudioContentService: a paged article list and a timed reading
 * test. The list keeps its tab, items and paging flags in CratArticleListViewModel. Its first
 * load, retry and load more go through that model and the reloadCratArticles and
 * loadMoreCratArticles helpers, launched in the screen's coroutine scope. The test screen keeps
 * its stage, sample and clock in composable state and fetches one sample per session and reload
 * key. A single advance lambda moves it through Idle, Prepare, Reading and Finished. The reading
 * clock is a coroutine Job held in a MutableState, so a reload or finishing can cancel it through
 * clearCratArticleTestTimer.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypSegmentedControl
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.audio.AudioContentArticleTestSampleResult
import top.solriza.yyp.features.audio.AudioContentListItem
import top.solriza.yyp.features.audio.AudioContentService

/**
 * The crat article collections: a written and a spoken tab of 30 articles a page with "load
 * more". A members-only article opens the membership page; the others open their detail page.
 */
@Composable
fun CratArticleListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireVip: () -> Unit,
    service: AudioContentService = remember { AudioContentService() }
) {
    // Retry and load more are launched in this scope, so leaving the screen cancels them, while
    // the view model keeps the per-tab lists across recomposition.
    val scope = rememberCoroutineScope()
    // The fixed key picks the same model from the current ViewModelStoreOwner on every
    // composition, so tab, lists and paging flags are not rebuilt here.
    val model: CratArticleListViewModel = viewModel(key = "crat-article-list")
    // Tab 0 reads the written list and any other value reads the spoken one; hasNext below makes
    // the same choice, so the footer always matches the visible tab.
    val items = if (model.activeTab == 0) model.writtenItems else model.spokenItems
    val hasNext = if (model.activeTab == 0) model.writtenHasNext else model.spokenHasNext
    // Labels are indexed by tab number, so tabs[0] and tabs[1] must stay in the order of the items
    // 0 and 1 passed to the segmented control.
    val tabs = listOf(
        AppStrings.get(R.string.learning_crat_article_list_view_model_3270325b),
        AppStrings.get(R.string.learning_crat_article_list_view_model_34f61a61)
    )

    // Keyed on openid only: signing in, signing out or switching account runs loadIfNeeded again,
    // while recomposing with the same user does not.
    LaunchedEffect(session?.openid) {
        model.loadIfNeeded(session, service)
    }

    // The content insets are zeroed so the scaffold adds none of its own, and innerPadding then
    // carries only the top bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = cratArticleTitle,
                navigationIcon = { IconButton(onClick = onBack, content = cratArticleBackIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = cratPageBackground)
            )
        },
        containerColor = cratPageBackground,
        contentWindowInsets = WindowInsets(0.dp)
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .fillMaxSize()
                .background(cratPageBackground)
                .padding(innerPadding)
        ) { adaptive ->
            LazyVerticalGrid(
                columns = GridCells.Fixed(adaptive.adaptiveGridColumns(1, 2, 3, 3, 3)),
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .yypReadableWidth(
                        adaptive,
                        mediumMaxWidth = 1040.dp,
                        expandedMaxWidth = 1040.dp,
                        largeMaxWidth = 1040.dp,
                        extraLargeMaxWidth = 1040.dp
                    )
                    .fillMaxSize(),
                contentPadding = PaddingValues(horizontal = adaptive.pageHorizontalPadding, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The hero and the tab control span the whole row (maxLineSpan) whatever the
                // column count, so they always sit above the article cells.
                item(span = { GridItemSpan(maxLineSpan) }, content = cratArticleHeroItem)
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // Selecting a tab only calls model.selectTab; the list shown then follows
                    // activeTab through items and hasNext above.
                    YypSegmentedControl(
                        items = listOf(0, 1),
                        selectedItem = model.activeTab,
                        label = { tabs[it] },
                        onSelect = model::selectTab,
                        trackColor = cratSecondaryWash,
                        selectedContainerColor = cratSurface,
                        selectedBorderColor = cratPanelBorder,
                        selectedContentColor = cratBrandText,
                        unselectedContentColor = cratMutedText
                    )
                }
                when {
                    // Branch order matters: the full-row loader shows only while the current tab
                    // has nothing, so a reload over existing items keeps them on screen.
                    model.loading && items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }, content = cratArticleLoadingItem)
                    // An error replaces the grid only when the tab is empty; when items are
                    // present, the error is not shown and the items stay.
                    model.errorMessage.isNotBlank() && items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                        CratErrorPanel(model.errorMessage) {
                            scope.launch { reloadCratArticles(model, session, service) }
                        }
                    }
                    // Reached when nothing is loading, there is no error and there are no items,
                    // such as a finished load that returned an empty page.
                    items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                        CratStatePanel(AppStrings.get(R.string.learning_crat_bucket_screens_41d5cef5))
                    }
                    else -> {
                        // Each article takes one cell (GridItemSpan(1)) and is keyed by its uuid,
                        // which must be unique in the list because lazy grids reject duplicate
                        // keys.
                        val itemContent = CratArticleGridItemContent(items, adaptive, onRequireVip, onOpenProductPath)
                        items(
                            count = items.size,
                            key = CratArticleGridKeyLambda({ _, item -> item.uuid }, items),
                            span = CratArticleGridSpanLambda({ _, _, _ -> GridItemSpan(1) }, items),
                            contentType = CratArticleGridContentTypeLambda(items)
                        ) { index -> itemContent(this, index) }
                        // The footer is either a loader while the next page loads or a load-more
                        // button when the tab has more; with neither, the list simply ends.
                        if (model.loadingMore) {
                            item(span = { GridItemSpan(maxLineSpan) }, content = cratArticleLoadingItem)
                        } else if (hasNext) {
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    // The load runs in the screen's scope, so leaving the screen
                                    // while a page is loading cancels it.
                                    OutlinedButton(onClick = { scope.launch { loadMoreCratArticles(model, session, service) } }) {
                                        Text(AppStrings.get(R.string.learning_crat_article_screens_3a0fab49))
                                    }
                                }
                            }
                        }
                    }
                }
                // This full-row item is always appended last, after whichever state above was
                // shown.
                item(span = { GridItemSpan(maxLineSpan) }, content = cratArticleSpacerItem)
            }
        }
    }
}

/** The panel above the tabs that says what the collections are for. */
@Composable
fun CratArticleHero() {
    // A static panel with no state or callbacks; its content comes from cratArticleIntro.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = cratPanelShape,
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder),
        content = cratArticleIntro
    )
}

/** One article: title, summary, its meta (category, length, speech rate) and a VIP mark. */
@Composable
fun CratArticleItem(item: AudioContentListItem, showCompactSummary: Boolean, onClick: () -> Unit) {
    // The whole card is the click target, and onClick from the caller decides where a tap leads.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The title takes the remaining width (weight 1f), so the VIP badge keeps its size at
            // the end of the row and long titles wrap instead of pushing it out.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    item.title,
                    modifier = Modifier.weight(1f),
                    color = cratBrandText,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Only needVip items get the badge, and no space is reserved otherwise, so other
                // titles use the full row.
                if (item.needVip) {
                    Surface(shape = RoundedCornerShape(6.dp), color = CratWarningWash, content = cratVipBadge)
                }
            }
            if (item.summary.isNotBlank()) {
                // Wider windows show a shorter summary so the cards of a row stay alike.
                Text(
                    item.summary,
                    color = cratMutedText,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = if (showCompactSummary) 2 else 3
                )
            }
            // Meta labels are joined with a middle dot, so three labels read "a · b · c"; an empty
            // list joins to "" and the line is skipped.
            val meta = item.mediaListMetaItems().joinToString(" · ") { it.label }
            if (meta.isNotBlank()) {
                Text(meta, color = cratMutedText, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * The reading test: a written and a spoken article are drawn; the reader prepares, reads one aloud
 * against the clock, and finishes; refresh draws new articles. Members-only audio is not played
 * here, so only the text is used.
 */
@Composable
fun CratArticleTestScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    service: AudioContentService = remember { AudioContentService() }
) {
    // Scope for the reading ticker; its coroutines are cancelled when this screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Stage, selected article and clock are saveable, while the sample, loading flag and error are
    // plain remember and are fetched again, and a successful fetch resets the saveable ones.
    var stage by rememberSaveable { mutableStateOf(CratArticleTestStage.Idle) }
    var sample by remember { mutableStateOf<AudioContentArticleTestSampleResult?>(null) }
    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf("") }
    var selectedIndex by rememberSaveable { mutableIntStateOf(0) }
    var elapsedSeconds by rememberSaveable { mutableIntStateOf(0) }
    // Bumping reloadKey is the only way to refetch without a session change, because it is a key
    // of the fetch effect below.
    var reloadKey by remember { mutableIntStateOf(0) }
    // The ticker lives in one remembered holder, so the advance lambda, the fetch effect and the
    // disposer all reach the same Job.
    val timerJob = remember { mutableStateOf<Job?>(null) }
    DisposableEffect(Unit) { CratArticleTestTimerDisposable(timerJob) }

    // Reruns on a new openid or reload key, and stops any running clock first so an old ticker
    // cannot keep counting over the fresh sample.
    LaunchedEffect(session?.openid, reloadKey) {
        timerJob.clearCratArticleTestTimer()
        loading = true
        errorMessage = ""
        try {
            // Without a session the effect returns before fetching, and finally still clears
            // loading, so a guest ends on the empty state.
            sample = service.fetchArticleTestSample(session ?: return@LaunchedEffect)
            // Only a successful fetch resets selection, stage and clock; a failure keeps the
            // previous sample and its progress.
            selectedIndex = 0
            stage = CratArticleTestStage.Idle
            elapsedSeconds = 0
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Falls back to a fixed message when the exception carries none.
            errorMessage = error.message ?: AppStrings.get(R.string.learning_crat_article_list_view_model_4ab6241d)
        } finally {
            loading = false
        }
    }
    val articles = sample?.items.orEmpty()
    // getOrNull covers a restored selectedIndex that is out of range for the current sample; null
    // then hides the title and text.
    val article = articles.getOrNull(selectedIndex)
    // One button drives Idle → Prepare → Reading → Finished → Prepare. Finished goes back to
    // Prepare, not Idle, so the text stays visible for another attempt.
    val advance: () -> Unit = {
        when (stage) {
            CratArticleTestStage.Idle -> stage = CratArticleTestStage.Prepare
            // Starting to read zeroes the clock and launches a one-second ticker, so after 75
            // ticks the panel shows 01:15. Any previous ticker is cancelled first, so two never
            // add up.
            CratArticleTestStage.Prepare -> {
                elapsedSeconds = 0
                stage = CratArticleTestStage.Reading
                timerJob.clearCratArticleTestTimer()
                timerJob.value = scope.launch {
                    while (true) {
                        delay(1_000)
                        elapsedSeconds += 1
                    }
                }
            }
            // Finishing cancels the ticker but keeps elapsedSeconds, so the final time stays on
            // screen.
            CratArticleTestStage.Reading -> {
                timerJob.clearCratArticleTestTimer()
                stage = CratArticleTestStage.Finished
            }
            // Trying again resets the clock to 00:00, and no ticker runs until the reader taps
            // start.
            CratArticleTestStage.Finished -> {
                elapsedSeconds = 0
                stage = CratArticleTestStage.Prepare
            }
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = cratArticleTitleAlt,
                navigationIcon = { IconButton(onClick = onBack, content = cratArticleBackIconAlt) },
                actions = {
                    IconButton(onClick = { reloadKey += 1 }, enabled = !loading && stage != CratArticleTestStage.Reading) {
                        // Refresh is enabled only when nothing is loading and no reading is under
                        // way; a tap bumps reloadKey, which draws a new sample and resets stage
                        // and clock.
                        Icon(Icons.Filled.Refresh, contentDescription = stage.refreshTitle)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = cratPageBackground)
            )
        },
        containerColor = cratPageBackground,
        contentWindowInsets = WindowInsets(0.dp)
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .fillMaxSize()
                .background(cratPageBackground)
                .padding(innerPadding)
        ) { adaptive ->
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .yypReadableWidth(adaptive, mediumMaxWidth = 980.dp, expandedMaxWidth = 980.dp, largeMaxWidth = 980.dp, extraLargeMaxWidth = 980.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = adaptive.pageHorizontalPadding, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                when {
                    // As in the list screen, the loader and error panel show only without
                    // articles, so a reload keeps the current sample visible until the new one
                    // arrives.
                    loading && articles.isEmpty() -> AppLoadingIndicator(AppStrings.get(R.string.learning_crat_article_screens_3a223bf9))
                    // Retry bumps reloadKey, which reruns the fetch effect.
                    errorMessage.isNotBlank() && articles.isEmpty() -> CratErrorPanel(errorMessage) { reloadKey += 1 }
                    // Reached for a guest with no session or for a sample with no items.
                    articles.isEmpty() -> CratStatePanel(AppStrings.get(R.string.learning_crat_bucket_screens_41d5cef5))
                    else -> {
                        CratArticleTestPanel(stage, elapsedSeconds, advance)
                        // The article can be switched before reading starts.
                        if (articles.size > 1) {
                            // The switcher appears only with two or more articles and is locked
                            // during Reading and Finished; a blank modeLabel falls back to the
                            // article title.
                            YypSegmentedControl(
                                items = articles.indices.toList(),
                                selectedItem = selectedIndex,
                                label = { articles[it].modeLabel.ifBlank { articles[it].title } },
                                onSelect = { selectedIndex = it },
                                trackColor = cratSecondaryWash,
                                selectedContainerColor = cratSurface,
                                selectedBorderColor = cratPanelBorder,
                                selectedContentColor = cratBrandText,
                                unselectedContentColor = cratMutedText,
                                enabled = stage == CratArticleTestStage.Idle || stage == CratArticleTestStage.Prepare
                            )
                        }
                        if (article != null) {
                            Text(article.title, color = cratBrandText, fontWeight = FontWeight.Bold, fontSize = yypScaledText(22.sp))
                            // The text stays hidden until the reader starts preparing.
                            if (stage != CratArticleTestStage.Idle) {
                                // Only paragraphs that have content and are not meta lines are
                                // shown, each as plain text.
                                article.article.filter { it.hasContent && !it.isMetaLine }.forEach { paragraph ->
                                    Text(paragraph.plainText, color = cratPrimaryText, fontSize = yypScaledText(19.sp), lineHeight = yypScaledText(30.sp))
                                }
                            } else if (article.subtitle.isNotBlank()) {
                                // Before preparing, only the subtitle, when present, hints at the
                                // article.
                                Text(article.subtitle, color = cratMutedText, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
        }
    }
}

// The stage's title and hint, the clock and the button that moves to the next stage.
@Composable
private fun CratArticleTestPanel(stage: CratArticleTestStage, elapsedSeconds: Int, onAdvance: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = cratPanelShape,
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stage.title, color = cratBrandText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(stage.description, color = cratMutedText, style = MaterialTheme.typography.bodyMedium)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(stage.timerLabel, color = cratMutedText, style = MaterialTheme.typography.bodySmall)
                    // Minutes are not capped at 59, so 3725 seconds shows 62:05; the clock turns
                    // blue only while reading.
                    Text(
                        "%02d:%02d".format(elapsedSeconds / 60, elapsedSeconds % 60),
                        color = if (stage == CratArticleTestStage.Reading) cratPrimaryBlue else cratBrandText,
                        fontSize = yypScaledText(26.sp),
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // The label names the next step for the current stage, and the when is exhaustive,
                // so a new stage must add its own label here.
                Button(onClick = onAdvance) {
                    Text(
                        AppStrings.get(
                            when (stage) {
                                CratArticleTestStage.Idle -> R.string.learning_crat_article_test_prepare
                                CratArticleTestStage.Prepare -> R.string.learning_crat_article_test_start
                                CratArticleTestStage.Reading -> R.string.learning_crat_article_test_finish
                                CratArticleTestStage.Finished -> R.string.learning_crat_article_test_again
                            }
                        )
                    )
                }
            }
        }
    }
}

/** Cancels the running timer, if any, and forgets it. */
fun MutableState<Job?>.clearCratArticleTestTimer() {
    // Cancels the ticker at its pending delay, so elapsedSeconds stops where it is; with no timer
    // this does nothing.
    value?.cancel()
    // Nulling the holder frees it for the next ticker, and a later clear does not touch the old
    // Job.
    value = null
}
