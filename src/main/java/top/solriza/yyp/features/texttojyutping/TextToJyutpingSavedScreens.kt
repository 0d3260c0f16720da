/*
 * Shows the signed-in user's saved Jyutping texts and loads one saved record for its own screen.
 * The list screen gets its items, paging flags and error text from
 * TextToJyutpingSavedListViewModel, which it feeds with the session and a remembered
 * TextToJyutpingService. It keeps the pending delete target and a notice in local state. Narrow
 * widths build a lazy list, and wider ones hand the same state to an adaptive grid. Both layouts
 * get deleteTarget, and setting it raises the one confirm dialog. loadDetail fills a detail phase
 * and prepares the playback controller for the loaded record.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox

/**
 * Holder of fixed composable lambdas; the screens below pass its members as titles, button
 * contents, list items and the swipe background.
 */
internal val SavedScreens = `ComposableSingletons$TextToJyutpingSavedScreensKt`

/** A centred message in a card: an empty list, a load in progress or a failure. */
@Composable
internal fun TextToJyutpingStateCard(text: String) {
    // Full width with a 10 dp corner and a one-pixel-style border, so a message takes the same
    // width and frame as the cards around it.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = TextToJyutpingColors.surface,
        border = BorderStroke(1.dp, TextToJyutpingColors.subtleStroke),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 28.dp),
            color = TextToJyutpingColors.secondaryText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * A saved item in the narrow list: its card, which a swipe towards the start also deletes. The
 * swipe only asks, like the delete button: the row springs back and the confirm dialog decides.
 */
@Composable
internal fun SavedItemRow(
    item: TextToJyutpingSavedItem,
    isDeleting: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    // Remembered per row, so each row keeps its own swipe position.
    val dismissState = rememberSwipeToDismissBoxState()
    // Keyed on the settled value, so the effect runs once for each swipe that reaches the
    // end-to-start anchor; reset then returns the box to Settled, which reruns the effect with
    // nothing to do.
    LaunchedEffect(dismissState.currentValue) {
        if (dismissState.currentValue == SwipeToDismissBoxValue.EndToStart) {
            onDelete()
            dismissState.reset()
        }
    }
    // Only the end-to-start swipe is enabled, and no swipe at all while this item's delete is
    // running, so the gesture cannot ask twice.
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = SavedScreens.`lambda$-796164679`,
        enableDismissFromStartToEnd = false,
        gesturesEnabled = !isDeleting,
    ) {
        SavedAdaptiveCard(item = item, isDeleting = isDeleting, onOpen = onOpen, onDelete = onDelete)
    }
}

/**
 * The signed-in user's saved texts, a page at a time: open one, delete one (after a confirm), or
 * go to the export records. [onOpenDetail] takes product paths.
 */
@Composable
fun TextToJyutpingSavedListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenDetail: (String) -> Unit,
) {
    // One service per composition of the screen; the view model is handed it on every call instead
    // of keeping one.
    val service = remember { TextToJyutpingService() }
    // Scoped to the navigation entry, so the loaded pages survive recomposition and configuration
    // changes.
    val viewModel = viewModel<TextToJyutpingSavedListViewModel>()
    val uiState = viewModel.uiState.collectAsState()
    // Non-null means the confirm dialog is open for that item.
    val deleteTarget = remember { mutableStateOf<TextToJyutpingSavedItem?>(null) }
    // Messages from paging and delete calls; shown only while the view model has no error text of
    // its own.
    val notice = remember { mutableStateOf("") }
    // Keyed on the openid, so signing in as someone else asks again; loadIfNeeded decides whether
    // a load is actually due.
    LaunchedEffect(session?.openid) { viewModel.loadIfNeeded(session, service) }

    Scaffold(
        containerColor = TextToJyutpingColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = SavedScreens.`lambda$-968294946`,
                navigationIcon = { IconButton(onClick = onBack, content = SavedScreens.`lambda$146487614`) },
                actions = {
                    TextButton(
                        onClick = { onOpenDetail("/text-to-jyutping/export-records") },
                        content = SavedScreens.`lambda$-2000555696`,
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = TextToJyutpingColors.pageBackground,
                ),
            )
        },
    ) { innerPadding ->
        YypAdaptiveBox(modifier = Modifier.padding(innerPadding).fillMaxSize()) { adaptiveInfo ->
            val state = uiState.value
            // The same lambda serves the list's load-more button and the grid; its callback routes
            // any message into notice.
            val onLoadMore = { viewModel.loadMore(session, service) { notice.value = it } }
            when {
                // The full-screen spinner only covers a load with nothing yet shown: once items
                // exist, a further load keeps them on screen.
                state.loading && state.items.isEmpty() -> AppLoadingIndicator(fillMaxSize = true)
                // Compact widths get a single-column list; wider ones the adaptive grid, which
                // receives the same state and callbacks.
                adaptiveInfo.isCompactWidth -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Error text wins over the notice: while an error is set, a notice stays
                    // hidden until the error clears.
                    stateItems(state.displayErrorText.ifBlank { notice.value })
                    // The empty message needs both no items and no error, so a failed first load
                    // shows only the failure card.
                    if (state.items.isEmpty() && state.displayErrorText.isBlank()) {
                        item(content = SavedScreens.`lambda$757495371`)
                    }
                    val content = SavedListItemContent(state.items, onOpenDetail, uiState, deleteTarget)
                    // Keyed by uuid, so a delete removes exactly that row and the others keep
                    // their state and scroll position.
                    items(state.items.size, key = { state.items[it].uuid }) { index -> content(this, index) }
                    // The load-more button exists only while the state reports another page.
                    if (state.hasNext) item { LoadMoreButton(state.loadingMore, onLoadMore) }
                    item(content = SavedScreens.`lambda$-1027580605`)
                }
                else -> TextToJyutpingSavedAdaptiveGridContent(
                    uiState = state,
                    modifier = Modifier.padding(horizontal = adaptiveInfo.pageHorizontalPadding),
                    onOpen = { item -> OpenProductAction(onOpenDetail, item)() },
                    onDelete = { item -> ConfirmDeleteAction(item, deleteTarget)() },
                    onLoadMore = onLoadMore,
                )
            }
        }
    }

    // Shown while a target is set; confirm clears the target before calling deleteSaved, so the
    // dialog closes at once and the outcome arrives through notice.
    deleteTarget.value?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = SavedScreens.`lambda$1827996326`,
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteTarget.value = null
                        viewModel.deleteSaved(session, item.uuid, service) { notice.value = it }
                    },
                    content = SavedScreens.`lambda$-1027487457`,
                )
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget.value = null }, content = SavedScreens.`lambda$-163717343`)
            },
        )
    }
}

/**
 * Adds the state card only for a non-blank message, so a blank one takes no list slot.
 */
private fun LazyListScope.stateItems(message: String) {
    if (message.isNotBlank()) item { TextToJyutpingStateCard(message) }
}

/**
 * Reads one saved record into [phase] and readies [controller] for its access policy; a failure
 * becomes the Failed phase with its message.
 */
internal suspend fun loadDetail(
    controller: TextToJyutpingPlaybackController,
    service: TextToJyutpingService,
    session: AuthSession,
    uuid: String,
    phase: MutableState<SavedDetailPhase>,
    saveStatus: MutableState<String?>,
) {
    // Loading and a cleared save status come first, so a reload never shows the previous record's
    // status beside the new one.
    phase.value = SavedDetailPhase.Loading
    saveStatus.value = null
    phase.value = try {
        val detail = service.fetchSavedDetail(session, uuid)
        // prepare runs before Loaded is set; if it throws, the record ends as Failed instead of
        // loaded.
        controller.prepare(detail.result.accessPolicy)
        SavedDetailPhase.Loaded(detail)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (exception: Exception) {
        // An exception without a message falls back to a localized generic failure text.
        SavedDetailPhase.Failed(
            exception.message ?: AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_945d2219)
        )
    }
}
