/*
 * Shows the signed-in user's export records as a paged list. On compact widths it uses a
 * one-column lazy list; otherwise it uses an adaptive grid, and both read the same view model
 * state. A launched effect keyed on the session's openid starts loading, and load-more failures go
 * to the same dialog message that shares use. Two remembered states are shared by both layouts and
 * by the share actions: the uuid of the record being shared, and the dialog message. Any non-blank
 * message shows the alert, and setting it back to empty hides it.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox

/**
 * The signed-in user's exported files, a page at a time: open one in the preview, or share its
 * file. Only one share runs at a time; a failed share shows its message in a dialog.
 */
@Composable
fun TextToJyutpingExportRecordListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val service = remember { TextToJyutpingService() }
    val viewModel = viewModel<TextToJyutpingExportRecordListViewModel>()
    val uiState = viewModel.uiState.collectAsState()
    // Handed to the list's share path and the grid's share action as the state itself; the grid
    // also receives its current value so it can tell which record is being shared.
    val sharingRecordUuid = remember { mutableStateOf("") }
    val dialogMessage = remember { mutableStateOf("") }
    // Restarts only when the openid changes, including to or from null, so recomposing for the
    // same user does not reload the list.
    LaunchedEffect(session?.openid) { viewModel.loadIfNeeded(session, service) }

    Scaffold(
        containerColor = TextToJyutpingColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = SavedScreens.`lambda$-2018739477`,
                navigationIcon = { IconButton(onClick = onBack, content = SavedScreens.`lambda$-2049833397`) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = TextToJyutpingColors.pageBackground,
                ),
            )
        },
    ) { innerPadding ->
        YypAdaptiveBox(modifier = Modifier.padding(innerPadding).fillMaxSize()) { adaptiveInfo ->
            val state = uiState.value
            // A page-load failure reports through the same dialog as a share error, so the user
            // sees both kinds the same way.
            val onLoadMore = { viewModel.loadMore(session, service) { dialogMessage.value = it } }
            if (adaptiveInfo.isCompactWidth) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 16.dp),
                ) {
                    item(content = SavedScreens.`lambda$1155524143`)
                    when {
                        // The when adds at most one status item before the records, taking the
                        // first match in this order: a first load with nothing yet, an error text,
                        // then an empty list. An error still lets already loaded records show
                        // below it. A load that already has records adds no status item.
                        state.loading && state.records.isEmpty() -> item(content = SavedScreens.`lambda$-653396776`)
                        state.displayErrorText.isNotBlank() -> item { TextToJyutpingStateCard(state.displayErrorText) }
                        state.records.isEmpty() -> item(content = SavedScreens.`lambda$1528969168`)
                    }
                    // The per-row content shares the context, scope and both states with the
                    // grid's actions, so a share started from either layout uses the same uuid and
                    // dialog message.
                    val content = ExportRecordItemContent(state.records, context, scope, sharingRecordUuid, dialogMessage)
                    // Rows are keyed by uuid so they keep their state as pages are appended;
                    // LazyColumn rejects duplicate keys, so uuids must be unique within records.
                    items(state.records.size, key = { state.records[it].uuid }) { index -> content(this, index) }
                    // Hidden during a full load and when there is no next page. While a further
                    // page loads, the button stays and receives loadingMore.
                    if (state.hasNext && !state.loading) item { LoadMoreButton(state.loadingMore, onLoadMore) }
                    item(content = SavedScreens.`lambda$-1326735408`)
                }
            } else {
                // Wider screens get the grid. The grid receives the current sharing uuid as a
                // plain value, and each tap builds and runs a fresh open or share action.
                TextToJyutpingExportRecordAdaptiveGridContent(
                    uiState = state,
                    sharingRecordUuid = sharingRecordUuid.value,
                    modifier = Modifier.padding(horizontal = adaptiveInfo.pageHorizontalPadding),
                    onOpen = { record -> OpenTextToJyutpingExportPreviewAction(context, record)() },
                    onShare = { record ->
                        ShareTextToJyutpingExportRecordAction(record, scope, sharingRecordUuid, context, dialogMessage)()
                    },
                    onLoadMore = onLoadMore,
                )
            }
        }
    }

    // Set by a failed share or page load; both the dismiss request and the confirm button reset it
    // to empty, which removes the dialog.
    if (dialogMessage.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { dialogMessage.value = "" },
            title = SavedScreens.`lambda$-724006809`,
            text = { Text(dialogMessage.value) },
            confirmButton = {
                TextButton(onClick = { dialogMessage.value = "" }, content = SavedScreens.`lambda$1158919840`)
            },
        )
    }
}
