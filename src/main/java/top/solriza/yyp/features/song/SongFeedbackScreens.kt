/*
 * Shows song feedback requests in two Compose screens, a paged list and a single-request detail
 * view, and both load through SongService in coroutines tied to the composition. The list keeps
 * its paging state (items, page, hasNext and the loading flags) in remembered state. loadPage
 * either resets to page 1 or appends the next page, and the LazyColumn picks its loading, error,
 * empty or content branch from that state. Both screens reload when the session openid changes,
 * and the detail screen also reloads when its uuid changes. A locale change clears any error text
 * so no message stays in the old language.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar

/**
 * Lists feedback requests page by page; the default service is created inside remember, so
 * recomposition reuses the same SongService instance.
 */
@Composable
fun SongFeedbackListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: SongService = remember { SongService() },
) {
    // Used for loads started by button taps; its coroutines are cancelled when this composable
    // leaves the composition.
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf(emptyList<SongFeedbackRequestItem>()) }
    // Starts true so the first frame shows the loading card instead of the empty-state card before
    // the initial effect has run.
    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    // Stays false until a page reports more, which keeps the append path blocked until the first
    // reset has finished.
    var hasNext by remember { mutableStateOf(false) }
    // Holds the page number the next append will request.
    var page by remember { mutableIntStateOf(1) }
    var errorText by remember { mutableStateOf("") }
    // Tracks the in-flight append so that a reset can cancel it and a second tap cannot launch
    // another.
    var loadMoreJob by remember { mutableStateOf<Job?>(null) }
    // Runs once on entry, where it clears an already empty string, and again after each locale
    // change, dropping a message built in the old language.
    LaunchedEffect(AppStrings.localeRevision) { errorText = "" }

    // With reset true it fetches page 1 and replaces items; otherwise it appends page `page`, but
    // only when no load is running and a next page exists.
    suspend fun loadPage(reset: Boolean) {
        if (reset) {
            loading = true
            errorText = ""
            hasNext = false
        } else {
            // This return happens before the try, so the finally block does not run and the flags
            // of the load already in progress stay untouched.
            if (loading || loadingMore || !hasNext) return
            loadingMore = true
        }
        // Example: after a reset returns page 1 with hasNext true, page is 2, so the next append
        // requests page 2.
        val targetPage = if (reset) 1 else page
        try {
            // The uuid filter below also keeps the LazyColumn keys unique, which Compose requires;
            // an entry repeated across pages would otherwise duplicate a key.
            val result = service.fetchFeedbackList(session, targetPage, SongFeedbackPageSize)
            // Appends only entries whose uuid is not already in the list
            items = if (reset) result.items else (items + result.items.filter { next -> items.none { it.uuid == next.uuid } })
            hasNext = result.hasNext
            // The page number advances only while more pages remain; if page 2 reports hasNext
            // false, page stays 2, and the hasNext guard then blocks further appends.
            page = if (result.hasNext) targetPage + 1 else targetPage
            errorText = ""
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failed reset empties the list so the full-screen error card appears; a failed
            // append keeps the loaded items and shows the error in the footer instead.
            if (reset) items = emptyList()
            // Falls back to a localized message when the exception carries none.
            errorText = error.message ?: AppStrings.get(R.string.media_ce7f8b0840a6)
        } finally {
            loading = false
            loadingMore = false
        }
    }

    // Hands the submission path to the caller's navigation callback; it is shared by the top-bar
    // action and the empty-state card.
    fun openSubmit() {
        onOpenProductPath(songFeedbackSubmitProductPath())
    }

    // Runs on first composition and whenever openid changes; a change cancels the previous run of
    // this effect before the new one starts.
    LaunchedEffect(session?.openid) {
        // Waits until any running append has finished its finally block, so an append for the old
        // session cannot add items after the reset and loadingMore is false again.
        loadMoreJob?.cancelAndJoin()
        loadPage(reset = true)
    }

    Scaffold(
        containerColor = SongFeedbackPageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(AppStrings.get(R.string.media_adbda9ac46ac)) },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = {
                    SongFeedbackAddAction(onClick = ::openSubmit)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = SongFeedbackPageBackground),
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(SongFeedbackPageBackground)
                .padding(innerPadding),
            contentPadding = PaddingValues(top = 18.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Branch order matters: full-screen loading and error cards appear only while the list
            // is empty. A reset started with items on screen (the footer retry) keeps the old rows
            // visible until the new page arrives.
            when {
                loading && items.isEmpty() -> item(content = lazyStateCardItem)
                // Shown when a load failed and nothing was loaded; retry starts again from page 1.
                errorText.isNotBlank() && items.isEmpty() -> item {
                    SongFeedbackCenteredBox {
                        SongFeedbackStatusCard(
                            modifier = Modifier
                                .widthIn(max = 760.dp)
                                .fillMaxWidth()
                                .padding(horizontal = 18.dp, vertical = 18.dp),
                            icon = Icons.Filled.ErrorOutline,
                            title = AppStrings.get(R.string.media_b5f78a4797e5),
                            message = errorText,
                            actionText = AppStrings.get(R.string.media_e2d53a6d3a6a),
                            onClick = { scope.launch { loadPage(reset = true) } },
                        )
                    }
                }
                // Reached when loading finished without error and with no entries; its action
                // opens the submission screen.
                items.isEmpty() -> item {
                    SongFeedbackCenteredBox {
                        SongFeedbackStatusCard(
                            modifier = Modifier
                                .widthIn(max = 760.dp)
                                .fillMaxWidth()
                                .padding(horizontal = 18.dp, vertical = 18.dp),
                            icon = Icons.Filled.LibraryMusic,
                            title = AppStrings.get(R.string.media_0cafec16108e),
                            message = AppStrings.get(R.string.media_a46bdc3c43a8),
                            actionText = AppStrings.get(R.string.media_b823caa68138),
                            onClick = ::openSubmit,
                        )
                    }
                }
                else -> {
                    // Keying rows by uuid keeps each row's composition attached to its entry when
                    // the list changes.
                    itemsIndexed(items, key = { _, item -> item.uuid }) { index, item ->
                        if (index == 0) {
                            // The first row gets the padded, width-capped column; later rows go
                            // through SongFeedbackListRailItem with their index.
                            SongFeedbackCenteredBox {
                                Column(
                                    modifier = Modifier
                                        .widthIn(max = 760.dp)
                                        .fillMaxWidth()
                                        .padding(horizontal = 18.dp, vertical = 18.dp),
                                    verticalArrangement = Arrangement.spacedBy(14.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    SongFeedbackRequestCard(
                                        item = item,
                                        onOpenDetail = {
                                            onOpenProductPath(songFeedbackDetailProductPath(item.uuid))
                                        },
                                    )
                                }
                            }
                        } else {
                            SongFeedbackListRailItem(index) {
                                SongFeedbackRequestCard(
                                    item = item,
                                    onOpenDetail = {
                                        onOpenProductPath(songFeedbackDetailProductPath(item.uuid))
                                    },
                                )
                            }
                        }
                    }
                    // Footer row after the entries: an error, a load-more button or an end-of-list
                    // note, in that priority.
                    item {
                        SongFeedbackCenteredBox {
                            Column(
                                modifier = Modifier
                                    .widthIn(max = 760.dp)
                                    .fillMaxWidth()
                                    .padding(horizontal = 18.dp, vertical = 18.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // An error takes precedence over load more, and its retry reloads
                                // from page 1 rather than repeating the failed page.
                                if (errorText.isNotBlank()) {
                                    Text(
                                        errorText,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.error,
                                    )
                                    TextButton(onClick = { scope.launch { loadPage(reset = true) } }) {
                                        Text(AppStrings.get(R.string.media_1412ed250e2c))
                                    }
                                } else if (hasNext) {
                                    Button(
                                        onClick = {
                                            if (loadMoreJob?.isActive != true) {
                                                loadMoreJob = scope.launch { loadPage(reset = false) }
                                            }
                                        },
                                        enabled = !loadingMore,
                                    ) {
                                        Text(
                                            AppStrings.get(
                                                if (loadingMore) R.string.media_514c33af5cf4 else R.string.media_3a0fab4978fb
                                            )
                                        )
                                    }
                                } else {
                                    // Shown when there is no error and no further page.
                                    Text(
                                        AppStrings.get(R.string.media_079cb2f5e7c9),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = SongSecondaryText,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Loads one feedback request by uuid and shows a summary card, a timeline card and an optional
 * remark panel.
 */
@Composable
fun SongFeedbackDetailScreen(
    session: AuthSession?,
    uuid: String,
    onBack: () -> Unit,
    service: SongService = remember { SongService() },
) {
    val scope = rememberCoroutineScope()
    var detail by remember { mutableStateOf<SongFeedbackDetail?>(null) }
    var loading by remember { mutableStateOf(true) }
    var errorText by remember { mutableStateOf("") }
    // Clears the error after a locale change; the error card then falls back to its default
    // message.
    LaunchedEffect(AppStrings.localeRevision) { errorText = "" }

    // On success it replaces detail; on failure it sets detail to null so the error card appears,
    // and cancellation is rethrown without being reported.
    suspend fun load() {
        loading = true
        errorText = ""
        try {
            detail = service.fetchFeedbackDetail(session, uuid)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            detail = null
            errorText = error.message ?: AppStrings.get(R.string.media_a5ce2bec2bcb)
        } finally {
            loading = false
        }
    }

    // Reloads when openid or uuid changes; LaunchedEffect cancels the previous load before
    // starting the new one.
    LaunchedEffect(session?.openid, uuid) { load() }

    Scaffold(
        containerColor = SongFeedbackPageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(AppStrings.get(R.string.media_4ef5c9fb63d6)) },
                navigationIcon = { IconButton(onClick = onBack, content = secondBackIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = SongFeedbackPageBackground),
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(SongFeedbackPageBackground)
                .padding(innerPadding),
            contentPadding = PaddingValues(top = 18.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            when {
                // Checked first, so during a retry the loading card replaces any earlier detail or
                // error card.
                loading -> item(content = secondLazyStateCardItem)
                // Reached after a failed load; if errorText is blank, for example after a locale
                // change cleared it, the fallback message is shown.
                detail == null -> item {
                    SongFeedbackCenteredBox {
                        SongFeedbackStatusCard(
                            modifier = Modifier
                                .widthIn(max = 760.dp)
                                .fillMaxWidth()
                                .padding(horizontal = 18.dp, vertical = 18.dp),
                            icon = Icons.Filled.ErrorOutline,
                            title = AppStrings.get(R.string.media_959009fb5afd),
                            message = errorText.ifBlank { AppStrings.get(R.string.media_514dc2e3813c) },
                            actionText = AppStrings.get(R.string.media_e2d53a6d3a6a),
                            onClick = { scope.launch { load() } },
                        )
                    }
                }
                else -> {
                    // A delegated local var cannot be smart-cast, so the value is read once here;
                    // the early return only applies if detail were null at this point.
                    val current = detail ?: return@LazyColumn
                    item {
                        SongFeedbackCenteredBox {
                            Column(
                                modifier = Modifier
                                    .widthIn(max = 760.dp)
                                    .fillMaxWidth()
                                    .padding(horizontal = 18.dp, vertical = 18.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                SongFeedbackDetailSummaryCard(current)
                                SongFeedbackTimelineCard(current)
                                // The remark panel is added only when the remark has non-blank
                                // text.
                                current.remark.takeIf { it.isNotBlank() }?.let { remark ->
                                    Surface(
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(18.dp),
                                        color = SongPanelColor,
                                        tonalElevation = 0.dp,
                                    ) {
                                        Column(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(horizontal = 18.dp, vertical = 18.dp),
                                            verticalArrangement = Arrangement.spacedBy(8.dp),
                                            horizontalAlignment = Alignment.Start,
                                        ) {
                                            Text(AppStrings.get(R.string.media_e0361480e3a5), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                                            Text(remark, style = MaterialTheme.typography.bodyMedium, color = SongSecondaryText)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Puts the submit action in a 48dp circular surface, inset 12dp from the bar's end edge.
 */
@Composable
private fun SongFeedbackAddAction(onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .padding(end = 12.dp)
            .size(48.dp),
        shape = CircleShape,
        color = SongPanelColor,
        tonalElevation = 0.dp,
    ) {
        IconButton(onClick = onClick) {
            addIcon()
        }
    }
}

/**
 * Spans the full width and aligns its content to the top center; callers cap their content at
 * 760dp, so it sits centered on wide screens.
 */
@Composable
internal fun SongFeedbackCenteredBox(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter,
    ) {
        content()
    }
}
