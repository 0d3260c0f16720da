/*
 * Builds the playlists library page and its create, edit and delete dialogs.
 * ListeningLibraryScreen keeps the list, the load and error state, and which dialog is open in
 * remembered MutableState. It hands these objects to libraryRows and the dialogs, which write back
 * into them. Create and edit run through ListeningPlaylistEditorDialog, whose onSave lambdas call
 * ListeningService and patch the list in place. Delete is launched on the screen's scope through
 * deletePlaylist. Each ListeningPlaylistCard keeps its own swipe offset. The full player replaces
 * the page while showPlayer is set.
 */
package top.solriza.yyp.features.listening

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.yypScaledText

private val Singletons = ComposableSingletonsListeningScreens

/**
 * The user's playlists (route /listening, login required): two cards a row, each opening its
 * playlist, swiped left to edit or delete it; a new playlist from the top bar or the empty page; the
 * mini player at the bottom while a playlist plays, opening the full player over the page.
 */
@Composable
fun ListeningLibraryScreen(
    session: AuthSession,
    playback: ListeningPlaybackController,
    onBack: () -> Unit,
    onOpenPlaylist: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val service = remember { ListeningService() }
    val listState = rememberLazyListState()
    val playlists = remember { mutableStateOf<List<ListeningPlaylist>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf("") }
    val creating = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<ListeningPlaylist?>(null) }
    val deleting = remember { mutableStateOf<ListeningPlaylist?>(null) }
    val deleteErrorMessage = remember { mutableStateOf<String?>(null) }
    val deleteInProgress = remember { mutableStateOf(false) }
    val showPlayer = remember { mutableStateOf(false) }
    // Rebuilt only when scope, service or session change, so LaunchedEffect(onReload) loads once
    // per session rather than on every recomposition. Retry calls the same value.
    val onReload = remember(scope, service, session) {
        ReloadListeningLibrary(scope, loading, errorMessage, service, session, playlists)
    }
    LaunchedEffect(onReload) { onReload() }

    // The full player takes the page while open; the library's state stays above it.
    if (showPlayer.value) {
        // Composed only while the player is open, so back closes the player instead of leaving the
        // page.
        BackHandler { showPlayer.value = false }
        ListeningPlayerScreen(playback = playback, onBack = { showPlayer.value = false })
        // Returning here skips the Scaffold and the dialogs. The state remembered above it stays,
        // so the list and open dialogs come back when the player closes.
        return
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = Singletons.`lambda$_93903282`,
                navigationIcon = { IconButton(onClick = onBack, content = Singletons.`lambda$_317267285`) },
                actions = {
                    IconButton(onClick = { creating.value = true }, content = Singletons.`lambda$_491866719`)
                },
            )
        },
        bottomBar = {
            if (playback.hasActiveQueue) {
                // Shown only while playback has an active queue; tapping it sets showPlayer, which
                // takes the early return above.
                ListeningMiniPlayer(playback = playback, onOpenPlayer = { showPlayer.value = true })
            }
        },
        containerColor = AppColors.groupedBackground,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Two cards a row, the last one possibly single: five playlists give rows of 2, 2 and
            // 1.
            val rows = playlists.value.chunked(2)
            when {
                // The spinner and the failure view show only when there are no rows. A failed
                // reload over a shown list keeps the list, and its message is not shown on this
                // page.
                loading.value && rows.isEmpty() -> AppLoadingIndicator(fillMaxSize = true)
                errorMessage.value.isNotBlank() && rows.isEmpty() -> ListeningLibraryFailure(errorMessage.value, onReload)
                rows.isEmpty() -> ListeningLibraryEmpty(onCreate = { creating.value = true })
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    libraryRows(rows, onOpenPlaylist, editing, deleting, deleteErrorMessage)
                }
            }
        }
    }

    // If createPlaylist throws, the lines after it don't run. The list stays as it was, the dialog
    // stays open, and the editor shows the failure. On success the new playlist goes to the top.
    if (creating.value) {
        ListeningPlaylistEditorDialog(
            title = AppStrings.get(R.string.media_09cb3370e045),
            initialName = "",
            initialDescription = "",
            onSave = { name, description ->
                val created = service.createPlaylist(session, name, description)
                playlists.value = listOf(created) + playlists.value
                creating.value = false
            },
            onDismiss = { creating.value = false },
        )
    }
    // The playlist returned by the service replaces the one with the same uuid, and the dialog
    // closes.
    editing.value?.let { playlist ->
        ListeningPlaylistEditorDialog(
            title = AppStrings.get(R.string.listening_edit_playlist),
            initialName = playlist.name,
            initialDescription = playlist.description,
            onSave = { name, description ->
                val updated = service.updatePlaylist(session, playlist.uuid, name, description)
                playlists.value = playlists.value.map { if (it.uuid == updated.uuid) updated else it }
                editing.value = null
            },
            onDismiss = { editing.value = null },
        )
    }
    // inProgress is set before the launch, so the dialog's buttons and its dismiss are blocked
    // until deletePlaylist finishes.
    deleting.value?.let { playlist ->
        ListeningPlaylistDeleteDialog(
            playlist = playlist,
            errorMessage = deleteErrorMessage.value,
            inProgress = deleteInProgress.value,
            onConfirm = {
                deleteInProgress.value = true
                scope.launch {
                    // Runs on the screen's scope rather than the dialog's, and gets every state
                    // that the outcome can change.
                    deletePlaylist(service, session, playlist, playback, playlists, deleting, deleteErrorMessage, deleteInProgress)
                }
            },
            onDismiss = { deleting.value = null },
        )
    }
}

// Rows of two cards, keyed by their first playlist so a row keeps its state while the list
// changes around it.
private fun LazyListScope.libraryRows(
    rows: List<List<ListeningPlaylist>>,
    onOpenPlaylist: (String) -> Unit,
    editing: MutableState<ListeningPlaylist?>,
    deleting: MutableState<ListeningPlaylist?>,
    deleteErrorMessage: MutableState<String?>,
) {
    // chunked never yields an empty row, so first() always finds a playlist to key the row by.
    items(
        count = rows.size,
        key = { index -> rows[index].first().uuid },
        contentType = ListeningLibraryContentType(NoContentType, rows),
    ) { index ->
        ListeningLibraryItemContent(
            items = rows,
            index = index,
            onOpenPlaylist = { playlist -> onOpenPlaylist(playlist.uuid) },
            editing = editing,
            deleting = deleting,
            deleteErrorMessage = deleteErrorMessage,
        )
    }
}

/**
 * Loads the user's playlists into [playlists]. A failed reload keeps the list already shown and
 * sets the message; loading ends either way.
 */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlists: MutableState<List<ListeningPlaylist>>,
) {
    // Runs on the caller's scope, so leaving the screen cancels the load.
    scope.launch {
        loading.value = true
        errorMessage.value = ""
        // Asked without a target, unlike the picker's fetch.
        runCatching { service.fetchPlaylists(session) }
            .onSuccess { playlists.value = it }
            .onFailure { error ->
                errorMessage.value = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.media_8a5e82cdc71a))
            }
        loading.value = false
    }
}

/** Asks to delete [playlist]: the delete dialog opens for it without an earlier error. */
internal fun requestDeletion(
    deleting: MutableState<ListeningPlaylist?>,
    deleteErrorMessage: MutableState<String?>,
    playlist: ListeningPlaylist,
) {
    // Cleared first so a failure from an earlier delete attempt does not show in the new dialog.
    deleteErrorMessage.value = null
    deleting.value = playlist
}

/**
 * A playlist's card: name, description and item count. Swiping it left uncovers its edit and
 * delete actions; a swipe let go past half the actions' width stays open.
 */
@Composable
internal fun ListeningPlaylistCard(
    playlist: ListeningPlaylist,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val shape = RoundedCornerShape(18.dp)
    // Both actions share this width, 64dp each. The card slides open by the full width.
    val actionWidth = 128.dp
    val actionWidthPx = with(LocalDensity.current) { actionWidth.toPx() }
    // Keyed by uuid, so a card composed for another playlist starts closed.
    val offsetX = remember(playlist.uuid) { Animatable(0f) }
    // Each drag delta is handed to snapSwipeOffset in a new coroutine, with the open width as its
    // bound.
    val dragState = rememberDraggableState { delta ->
        scope.launch { snapSwipeOffset(offsetX, delta, actionWidthPx) }
    }
    Box(modifier = Modifier.fillMaxWidth().clip(shape)) {
        // Drawn first, right-aligned under the card, so the actions appear as the Surface slides
        // left.
        Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.End) {
            val editLabel = AppStrings.get(R.string.listening_edit_playlist)
            val deleteLabel = AppStrings.get(R.string.media_288d7f41f40f)
            Box(
                modifier = Modifier
                    .width(actionWidth / 2)
                    .fillMaxHeight()
                    .background(AppColors.brand)
                    .semantics { contentDescription = editLabel }
                    .clickable { scope.launch { resetSwipeThenEdit(offsetX, onEdit) } },
                contentAlignment = Alignment.Center,
                content = { Singletons.`lambda$_387990465`() },
            )
            Box(
                modifier = Modifier
                    .width(actionWidth / 2)
                    .fillMaxHeight()
                    .background(AppColors.dynamic(Color(0xFFE5484D), Color(0xFFFF6B6B)))
                    .semantics { contentDescription = deleteLabel }
                    .clickable { scope.launch { resetSwipeThenDelete(offsetX, onDelete) } },
                contentAlignment = Alignment.Center,
                content = { Singletons.`lambda$1445116072`() },
            )
        }
        // onDragStopped settles the card at one of two spots. At a density of 3, actionWidthPx is
        // 384: let go at -200 (past -192) and it animates to -384 and stays open; let go at -150
        // and it returns to 0.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    onDragStopped = {
                        offsetX.animateTo(if (offsetX.value < -actionWidthPx / 2f) -actionWidthPx else 0f)
                    },
                )
                .clickable(onClick = onClick),
            shape = shape,
            color = AppColors.surface,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = playlist.displayName,
                    color = AppColors.primaryText,
                    fontSize = yypScaledText(17.sp),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shown even when the description is empty, so every card has the same three
                // lines.
                Text(
                    text = playlist.description,
                    color = AppColors.secondaryText,
                    fontSize = yypScaledText(13.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = AppStrings.get(R.string.media_05e156c3b49b, playlist.itemCount),
                    color = AppColors.brand,
                    fontSize = yypScaledText(13.sp),
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun ListeningLibraryFailure(message: String, onRetry: () -> Unit) {
    // Only reached when nothing is listed yet; retry calls the same onReload as the first load.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, color = AppColors.secondaryText, textAlign = TextAlign.Center)
        TextButton(onClick = onRetry, content = Singletons.`lambda$_1365673648`)
    }
}

@Composable
private fun ListeningLibraryEmpty(onCreate: () -> Unit) {
    // Its button sets the same creating flag as the top bar action.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Singletons.`lambda$1043121972`()
        Text(
            text = AppStrings.get(R.string.listening_library_empty),
            color = AppColors.primaryText,
            fontSize = yypScaledText(18.sp),
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = AppStrings.get(R.string.listening_library_empty_hint),
            color = AppColors.secondaryText,
            fontSize = yypScaledText(14.sp),
            textAlign = TextAlign.Center,
        )
        Button(onClick = onCreate) { Text(AppStrings.get(R.string.media_09cb3370e045)) }
    }
}

/**
 * Name and description of a new or edited playlist. Saving runs [onSave] through
 * savePlaylistEdits, which shows its failure here; [onSave] closes the dialog when it succeeds.
 */
@Composable
private fun ListeningPlaylistEditorDialog(
    title: String,
    initialName: String,
    initialDescription: String,
    onSave: suspend (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The fields start from initialName and initialDescription only on first composition. Later
    // changes to those parameters are not picked up while the dialog stays open.
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(initialName) }
    val description = remember { mutableStateOf(initialDescription) }
    val saveError = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // While saving, outside taps and Cancel are ignored and Save is disabled. Save also needs a
    // non-blank name. saving is set before the launch, so a second tap cannot start another save.
    AlertDialog(
        onDismissRequest = { if (!saving.value) onDismiss() },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text(AppStrings.get(R.string.listening_playlist_name)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    label = { Text(AppStrings.get(R.string.listening_playlist_description)) },
                    maxLines = 3,
                )
                // Filled by savePlaylistEdits when onSave fails and cleared at the start of each
                // save.
                if (saveError.value.isNotBlank()) {
                    Text(text = saveError.value, color = AppColors.dynamic(Color(0xFFE5484D), Color(0xFFFF6B6B)))
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !saving.value && name.value.isNotBlank(),
                onClick = {
                    saving.value = true
                    saveError.value = ""
                    scope.launch { savePlaylistEdits(onSave, name, description, saveError, saving) }
                },
            ) { Text(AppStrings.get(R.string.listening_save)) }
        },
        dismissButton = {
            TextButton(enabled = !saving.value, onClick = onDismiss, content = Singletons.`lambda$_404093988`)
        },
    )
}

@Composable
private fun ListeningPlaylistDeleteDialog(
    playlist: ListeningPlaylist,
    errorMessage: String?,
    inProgress: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // An outside tap is ignored while the delete runs, like the disabled buttons.
    AlertDialog(
        onDismissRequest = { if (!inProgress) onDismiss() },
        title = Singletons.`lambda$_1485652417`,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(AppStrings.get(R.string.listening_delete_playlist_message, playlist.displayName))
                // Shown only when the message is neither null nor blank. requestDeletion resets it
                // to null for each new dialog.
                if (!errorMessage.isNullOrBlank()) {
                    Text(text = errorMessage, color = AppColors.dynamic(Color(0xFFE5484D), Color(0xFFFF6B6B)))
                }
            }
        },
        confirmButton = {
            TextButton(enabled = !inProgress, onClick = onConfirm) {
                // Uses the same two-colour pair as the delete action on the card.
                Text(AppStrings.get(R.string.listening_delete), color = AppColors.dynamic(Color(0xFFE5484D), Color(0xFFFF6B6B)))
            }
        },
        dismissButton = {
            TextButton(enabled = !inProgress, onClick = onDismiss, content = Singletons.`lambda$_880962970`)
        },
    )
}
