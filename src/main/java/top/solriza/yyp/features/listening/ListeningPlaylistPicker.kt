/*
 * Shows an add-to-playlist button that, with a valid session, opens a dialog listing the user's
 * playlists for the current target, adds the target to a tapped playlist, or creates a playlist
 * and adds the target to it. ListeningPlaylistPickerButton holds only the open flag.
 * ListeningPlaylistDialog holds the list, the load and error state, the notice and the in-flight
 * key, and hands them to PlaylistEntry, which picks the form, spinner, error, empty or list view.
 * Adds and creates run on the dialog's coroutine scope and patch the shown list in place rather
 * than loading it again; addingUuid lets one add or create run at a time.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.yypScaledText

/**
 * The "add to playlist" button of a content page. It opens the playlist picker, where a tap adds
 * [target] to a playlist (the ones already holding it are ticked) and a new playlist can be made
 * with it. Playlists belong to a signed-in user: without a session the button only says so.
 * With [allowsSlowVariant] (a check-in card) the picker also offers the card's slow reading.
 */
@Composable
fun ListeningPlaylistPickerButton(
    session: AuthSession?,
    target: ListeningTarget,
    allowsSlowVariant: Boolean = false,
) {
    // Remembered per button, so each button opens and closes its own picker.
    var open by remember { mutableStateOf(false) }
    IconButton(onClick = { open = true }, content = lambda_1552_ListeningPlaylistDialog)
    // While closed, only the icon is composed. The dialog, its ListeningService and its state
    // (variant choice, list, notice) are built fresh on every opening and dropped on close.
    if (!open) return
    // A session that exists but is not valid gets the same sign-in notice as no session.
    val validSession = session?.takeIf { it.isValid }
    if (validSession == null) {
        AlertDialog(
            onDismissRequest = { open = false },
            icon = lambda_182_ListeningPlaylistDialog,
            title = { Text(AppStrings.get(R.string.media_4b4f631e393d)) },
            text = { Text(AppStrings.get(R.string.listening_picker_login_required)) },
            confirmButton = { TextButton(onClick = { open = false }, content = lambda_3955_ListeningPlaylistDialog) },
        )
    } else {
        // Closing only clears the flag. The dialog then leaves composition, which cancels its
        // remembered coroutine scope and its LaunchedEffect.
        ListeningPlaylistDialog(validSession, target, allowsSlowVariant, onDismiss = { open = false })
    }
}

@Composable
private fun ListeningPlaylistDialog(
    session: AuthSession,
    target: ListeningTarget,
    allowsSlowVariant: Boolean,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val service = remember { ListeningService() }
    // Read only when allowsSlowVariant is true; otherwise currentTarget stays target whatever this
    // holds.
    var slow by remember { mutableStateOf(false) }
    // Rebuilt on each recomposition. With the slow button chosen, it is a check-in target for
    // target.targetUuid with the Slow variant; choosing the other button gives back target itself.
    val currentTarget = if (allowsSlowVariant && slow) {
        ListeningTarget.checkin(target.targetUuid, ListeningTrackVariant.Slow)
    } else {
        target
    }
    val playlists = remember { mutableStateOf<List<ListeningPlaylist>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    // The playlist being added to, or "" when none; one add runs at a time.
    val addingUuid = remember { mutableStateOf("") }
    // Also switches PlaylistEntry to the new-playlist form and hides the dialog's create button.
    val creating = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    // Retry bumps this only to rerun the LaunchedEffect below.
    var reloadKey by remember { mutableStateOf(0) }

    // containsTarget is answered for one variant, so the list is asked for again when it changes.
    LaunchedEffect(currentTarget, reloadKey) {
        // The list is not cleared first, so a reload over a shown list keeps the old rows and
        // ticks until the answer comes. PlaylistEntry shows its spinner only when the list is
        // empty.
        loading.value = true
        errorMessage.value = ""
        // On failure the previous list stays and only the error text is set.
        runCatching { service.fetchPlaylists(session, currentTarget) }
            .onSuccess { playlists.value = it }
            .onFailure { errorMessage.value = apiUserVisibleErrorMessage(it, AppStrings.get(R.string.media_8a5e82cdc71a)) }
        loading.value = false
    }

    // Three cases: already in the playlist (notice only, no request), another add or create
    // running (ignored), or a new add that takes the lock.
    val onPick: (ListeningPlaylist) -> Unit = { playlist ->
        if (playlist.containsTarget) {
            message.value = AppStrings.get(R.string.listening_already_in_playlist, playlist.displayName)
        } else if (addingUuid.value.isBlank()) {
            // The lock is taken before the launch. The rows then turn unclickable in
            // PlaylistEntry, and this check drops any tap that arrives first.
            addingUuid.value = playlist.uuid
            message.value = ""
            // Captures the variant at tap time. If the user switches variant before the answer
            // comes, the list now holds the other variant's containsTarget, so it is not patched.
            // For example, tap under normal, switch to slow, success arrives: slow != wasSlow and
            // the list stays untouched.
            val wasSlow = slow
            scope.launch {
                // The server can report the item as already there. The count then stays the same:
                // itemCount 4 becomes 5 on a fresh add and stays 4 when alreadyExists is true.
                runCatching { service.addItem(session, playlist.uuid, currentTarget) }
                    .onSuccess { mutation ->
                        if (slow == wasSlow) playlists.value = playlists.value.map {
                            if (it.uuid != playlist.uuid) it
                            else it.copy(containsTarget = true, itemCount = it.itemCount + if (mutation.alreadyExists) 0 else 1)
                        }
                        message.value = AppStrings.get(
                            if (mutation.alreadyExists) R.string.listening_already_in_playlist else R.string.listening_added_to_playlist,
                            playlist.displayName
                        )
                    }
                    .onFailure { message.value = apiUserVisibleErrorMessage(it, AppStrings.get(R.string.listening_add_failed)) }
                // Runs after success or failure, so the rows are unlocked either way.
                addingUuid.value = ""
            }
        }
    }
    // Two requests in a row, create then add. The Create-and-add button in PlaylistEntry is
    // disabled while addingUuid holds NewPlaylistKey.
    val onCreate: () -> Unit = {
        val name = newName.value.trim()
        addingUuid.value = NewPlaylistKey
        message.value = ""
        scope.launch {
            // The description is sent empty.
            runCatching { service.createPlaylist(session, name, "") }
                .onSuccess { created ->
                    playlists.value = listOf(created) + playlists.value
                    creating.value = false
                    newName.value = ""
                    // Runs only after the create succeeded, with the uuid the server returned.
                    runCatching { service.addItem(session, created.uuid, currentTarget) }
                        .onSuccess {
                            playlists.value = playlists.value.map {
                                // itemCount is set to 1 rather than incremented, since the
                                // playlist was just made.
                                if (it.uuid != created.uuid) it else it.copy(containsTarget = true, itemCount = 1)
                            }
                            message.value = AppStrings.get(R.string.listening_added_to_playlist, created.displayName)
                        }
                        .onFailure { message.value = apiUserVisibleErrorMessage(it, AppStrings.get(R.string.listening_add_failed)) }
                }.onFailure { message.value = apiUserVisibleErrorMessage(it, AppStrings.get(R.string.listening_create_failed)) }
            // Frees the lock after every path: create failed, add failed or both succeeded.
            addingUuid.value = ""
        }
    }

    // Read here rather than inside the dialog's slots: the dialog is its own composition, and the
    // loads write these from whichever thread their answer comes back on.
    val shownPlaylists = playlists.value
    val isLoading = loading.value
    val loadError = errorMessage.value
    val adding = addingUuid.value
    val notice = message.value
    // The icon slot reuses the same content as the sign-in notice.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = lambda_182_ListeningPlaylistDialog,
        title = lambda_2209_ListeningPlaylistDialog,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The variant row appears only for targets that allow the slow reading.
                if (allowsSlowVariant) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Changing slow changes currentTarget, which re-keys the LaunchedEffect
                        // and refetches containsTarget for the chosen variant.
                        VariantButton(selected = !slow, onClick = { slow = false }, content = lambda_230_ListeningPlaylistDialog)
                        VariantButton(selected = slow, onClick = { slow = true }) { Text(ListeningTrackVariant.Slow.label) }
                    }
                }
                // creating and newName go down as MutableState, so the form writes them directly;
                // the rest are plain values read above.
                PlaylistEntry(
                    playlists = shownPlaylists,
                    loading = isLoading,
                    errorMessage = loadError,
                    onRetry = { reloadKey++ },
                    addingUuid = adding,
                    onPick = onPick,
                    creating = creating,
                    newName = newName,
                    onCreate = onCreate,
                )
                // Shows the last outcome of an add or create; each new attempt clears it first.
                if (notice.isNotBlank()) {
                    Text(text = notice, color = AppColors.brand, fontSize = yypScaledText(14.sp))
                }
            }
        },
        confirmButton = {
            if (!creating.value) {
                // Hidden while the form is open, so it cannot reopen the form it replaced.
                TextButton(onClick = { creating.value = true }) {
                    lambda_3970_ListeningPlaylistDialog()
                    Text(AppStrings.get(R.string.media_09cb3370e045), color = AppColors.brand)
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = lambda_3968_ListeningPlaylistDialog) },
    )
}

@Composable
private fun VariantButton(selected: Boolean, onClick: () -> Unit, content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit) {
    // The chosen variant gets a filled Button, the other an outlined one; both take the same click
    // and content.
    if (selected) Button(onClick = onClick, content = content) else OutlinedButton(onClick = onClick, content = content)
}

/**
 * The picker's body: the new-playlist form while creating, else the playlists (loading, failure
 * with retry, none yet, or the list with a tick on those holding the target).
 */
@Composable
private fun PlaylistEntry(
    playlists: List<ListeningPlaylist>,
    loading: Boolean,
    errorMessage: String,
    onRetry: () -> Unit,
    addingUuid: String,
    onPick: (ListeningPlaylist) -> Unit,
    creating: MutableState<Boolean>,
    newName: MutableState<String>,
    onCreate: () -> Unit,
) {
    // While creating, the form replaces the whole list, including errors and the spinner.
    if (creating.value) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = newName.value,
                onValueChange = { newName.value = it },
                label = { Text(AppStrings.get(R.string.listening_playlist_name)) },
                singleLine = true,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Cancel only closes the form; the typed name stays in newName for the next
                // opening of the form.
                TextButton(onClick = { creating.value = false }, content = lambda_2182_PlaylistEntry)
                // Enabled only for a non-blank name and when no add or create is running. onCreate
                // trims the name before sending it.
                TextButton(
                    onClick = onCreate,
                    enabled = newName.value.isNotBlank() && addingUuid.isBlank(),
                ) { Text(AppStrings.get(R.string.listening_create_and_add)) }
            }
        }
        return
    }
    when {
        // The order of checks matters. The spinner shows only when there is nothing to show yet. A
        // load error comes next, so a failure replaces even a list shown before. The empty note
        // shows only after a load without error.
        loading && playlists.isEmpty() -> AppLoadingIndicator()
        errorMessage.isNotBlank() -> Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            lambda_2469_PlaylistEntry()
            lambda_3477_PlaylistEntry()
            Text(text = errorMessage, color = AppColors.secondaryText, fontSize = yypScaledText(13.sp), textAlign = TextAlign.Center)
            TextButton(onClick = onRetry) { Text(AppStrings.get(R.string.media_e2d53a6d3a6a)) }
        }
        playlists.isEmpty() -> Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            lambda_2849_ListeningPlaylistDialog()
            Text(text = AppStrings.get(R.string.listening_library_empty), color = AppColors.secondaryText)
        }
        else -> LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
            // A fixed first item sits above the playlist rows.
            item(content = lambda_4202_PlaylistEntry)
            // Rows are keyed by playlist uuid and share one content type, so a row keeps its place
            // when a created playlist is put at the top.
            items(
                count = playlists.size,
                key = ItemKeyAt({ it.uuid }, playlists),
                contentType = ContentTypeAt({ PickerRowContentType }, playlists),
            ) { index ->
                val playlist = playlists[index]
                // Every row stops taking taps while any add or create runs, not only the row being
                // added to.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = addingUuid.isBlank()) { onPick(playlist) }
                        .padding(horizontal = 4.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = playlist.displayName,
                            color = AppColors.primaryText,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = AppStrings.get(R.string.media_05e156c3b49b, playlist.itemCount),
                            color = AppColors.secondaryText,
                            fontSize = yypScaledText(12.sp),
                        )
                    }
                    when {
                        // The row being added to shows a spinner instead of its tick; a playlist
                        // holding the target shows the tick otherwise.
                        addingUuid == playlist.uuid -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        playlist.containsTarget -> Icon(
                            Icons.Rounded.Check,
                            contentDescription = AppStrings.get(R.string.listening_in_playlist),
                            tint = AppColors.brand,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Written into addingUuid during a create, so the rows and the Create-and-add button stay disabled
 * until it ends.
 */
private const val NewPlaylistKey = "new"
private const val PickerRowContentType = "playlist"
