/*
 * Lets a signed-in user report a song by its name and singer, then shows either a success card or
 * an error dialog. The two fields are held in saveable state, a coroutine sends them through
 * SongService.submitFeedback, and the returned result decides what the page shows. While
 * submitResult is null, the page shows the form and a tip card. Once it is set, a success card
 * replaces them, and that card can open a progress page or clear the form. Validation failures and
 * submit errors share one dialog that is driven by a title and message pair.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar

/**
 * Hosts all page state and passes plain values and callbacks down to the private composables
 * below. The default service is remembered, so one SongService instance is reused across
 * recompositions unless a caller supplies its own.
 */
@Composable
fun SongFeedbackSubmitScreen(
    session: AuthSession,
    initialSongName: String,
    initialSinger: String,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: SongService = remember { SongService() }
) {
    val scope = rememberCoroutineScope()
    // Keying on both initial values resets both fields to the trimmed new values whenever either
    // argument changes. Otherwise the saved typed text survives recreation.
    var songName by rememberSaveable(initialSongName, initialSinger) { mutableStateOf(initialSongName.trim()) }
    var singer by rememberSaveable(initialSongName, initialSinger) { mutableStateOf(initialSinger.trim()) }
    // Plain remember, not saveable. After recreation no submit is shown as in flight, and any
    // previous result or dialog is gone.
    var isSubmitting by remember { mutableStateOf(false) }
    var dialogTitle by remember { mutableStateOf("") }
    var dialogMessage by remember { mutableStateOf("") }
    // The dialog text is resolved through AppStrings when it is set. Clearing it on a locale
    // change keeps an already open dialog from staying in the old language. On first composition
    // this only clears the already empty strings.
    LaunchedEffect(AppStrings.localeRevision) {
        dialogTitle = ""
        dialogMessage = ""
    }
    var submitResult by remember { mutableStateOf<SongFeedbackSubmitResult?>(null) }
    val pageBackground = SongFeedbackPageBackground

    // Checks trimmed copies, so a field holding only spaces, like "   ", fails. On failure it
    // fills the shared dialog and returns false. The stored text itself is not changed.
    fun validate(): Boolean {
        if (songName.trim().isEmpty() || singer.trim().isEmpty()) {
            dialogTitle = AppStrings.get(R.string.media_bfbeb6032de5)
            dialogMessage = AppStrings.get(R.string.media_16ce0e0fa807)
            return false
        }
        return true
    }

    fun submit() {
        // The isSubmitting check blocks re-entry while a request is running. Validation runs only
        // when no request is active.
        if (isSubmitting || !validate()) {
            return
        }
        scope.launch {
            isSubmitting = true
            try {
                // Sends the fields as currently stored, without trimming them. A successful return
                // replaces the form with the success card on the next recomposition.
                submitResult = service.submitFeedback(
                    session = session,
                    songName = songName,
                    singer = singer
                )
            } catch (cancellation: CancellationException) {
                // Rethrown so that cancelling the scope, for example when the screen leaves
                // composition, is not reported to the user as a failed submit.
                throw cancellation
            } catch (exception: Exception) {
                dialogTitle = AppStrings.get(R.string.media_d05232f19bba)
                // Shows the exception's own message when it has one. If the message is null, it
                // falls back to a localized generic string, so the dialog always has text and is
                // shown.
                dialogMessage = exception.message ?: AppStrings.get(R.string.media_b6f36173677e)
            } finally {
                // Runs on success, failure and cancellation alike, so the button is never left
                // disabled after a request ends.
                isSubmitting = false
            }
        }
    }

    // Clears both fields to empty strings rather than restoring the initial song name and singer.
    // Clearing submitResult brings the form back.
    fun resetForm() {
        submitResult = null
        songName = ""
        singer = ""
    }

    fun openProgress() {
        // Uses the detail path only when the result has a non-blank uuid. For a null result, a
        // null uuid or a uuid like " ", it falls back to the list path. The elvis branch is
        // reached only when the let block is skipped.
        submitResult?.uuid.orEmpty().takeIf { it.isNotBlank() }?.let { uuid ->
            onOpenProductPath(songFeedbackDetailProductPath(uuid))
        } ?: onOpenProductPath(songFeedbackListProductPath())
    }

    Scaffold(
        topBar = { CenterAlignedTopAppBar(
            title = { Text(AppStrings.get(R.string.feedback)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = AppStrings.get(R.string.media_fb3cd1148a88))
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = SongFeedbackPageBackground)
        ) },
        containerColor = pageBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(SongFeedbackPageBackground)
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Caps the content at 680dp and relies on the outer column's CenterHorizontally to
            // centre it on wide screens. The outer column handles scrolling for the whole page.
            Column(
                modifier = Modifier
                    .widthIn(max = 680.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The result being present, not its status, decides which branch shows. The status
                // only sets the duplicated flag on the success card.
                submitResult?.let { result ->
                    SongFeedbackSubmitSuccessCard(
                        duplicated = result.status == SongFeedbackSubmitStatus.Duplicated,
                        onViewProgress = { openProgress() },
                        onSubmitAnother = { resetForm() }
                    )
                } ?: run {
                    // The form gets values and change callbacks only. Every edit goes back to the
                    // screen's saveable state.
                    SongFeedbackSubmitForm(
                        songName = songName,
                        singer = singer,
                        submitting = isSubmitting,
                        onSongNameChange = { songName = it },
                        onSingerChange = { singer = it },
                        onSubmit = { submit() }
                    )

                    SongFeedbackSubmitTipCard()
                }
            }
        }
    }

    // Visibility depends only on dialogMessage. A title with a blank message shows nothing, and
    // clearing the message is enough to hide the dialog.
    if (dialogMessage.isNotBlank()) {
        // Dismissing outside the dialog and pressing the confirm button both clear the title and
        // message, so the dialog can be shown again later.
        AlertDialog(
            onDismissRequest = {
                dialogTitle = ""
                dialogMessage = ""
            },
            confirmButton = {
                TextButton(onClick = {
                    dialogTitle = ""
                    dialogMessage = ""
                }) {
                    Text(AppStrings.get(R.string.media_c39da4b8410b))
                }
            },
            title = { Text(dialogTitle) },
            text = { Text(dialogMessage, textAlign = TextAlign.Start) }
        )
    }
}

/**
 * Stateless form. It renders the given values and reports edits and the submit tap through
 * callbacks.
 */
@Composable
private fun SongFeedbackSubmitForm(
    songName: String,
    singer: String,
    submitting: Boolean,
    onSongNameChange: (String) -> Unit,
    onSingerChange: (String) -> Unit,
    onSubmit: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = AppStrings.get(R.string.media_b823caa68138),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = AppStrings.get(R.string.media_fc3968dc9975),
                style = MaterialTheme.typography.bodyMedium,
                color = SongSecondaryText
            )
        }

        SongFeedbackSubmitTextField(
            title = AppStrings.get(R.string.media_6be6fa5cc757),
            value = songName,
            placeholder = AppStrings.get(R.string.media_825f3de9f547),
            onValueChange = onSongNameChange
        )

        SongFeedbackSubmitTextField(
            title = AppStrings.get(R.string.media_3c0adc266c6f),
            value = singer,
            placeholder = AppStrings.get(R.string.media_61c33e0cd3a5),
            onValueChange = onSingerChange
        )

        // Disabled while a request is running, as a visible match for the re-entry guard in
        // submit.
        Button(
            onClick = onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = !submitting,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SongFeedbackPrimaryAction)
        ) {
            // A spinner takes the icon's slot while submitting. The same end padding keeps the
            // label in the same place.
            if (submitting) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 10.dp)
                )
            }
            // The label resource switches together with the icon, based on the same submitting
            // flag.
            Text(
                text = AppStrings.get(if (submitting) R.string.media_3a1624e3e681 else R.string.media_6f6f602fce8f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
private fun SongFeedbackSubmitTextField(
    title: String,
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
            color = SongSecondaryText,
            fontWeight = FontWeight.SemiBold
        )
        // Single line with a fixed 56dp height, matching the submit button. The container colour
        // is the same whether the field is focused, unfocused or disabled.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            placeholder = { Text(placeholder) },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = SongPrimaryText,
                unfocusedTextColor = SongPrimaryText,
                focusedContainerColor = SongPanelColor,
                unfocusedContainerColor = SongPanelColor,
                disabledContainerColor = SongPanelColor,
                focusedBorderColor = SongFeedbackPrimaryAction.copy(alpha = 0.65f),
                unfocusedBorderColor = SongOutlineColor.copy(alpha = 0.28f),
                focusedPlaceholderColor = SongSecondaryText.copy(alpha = 0.52f),
                unfocusedPlaceholderColor = SongSecondaryText.copy(alpha = 0.52f)
            )
        )
    }
}

/**
 * Static hint shown under the form only while no submit result is present.
 */
@Composable
private fun SongFeedbackSubmitTipCard() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = SongFeedbackTipBackground,
        tonalElevation = 0.dp
    ) {
        Text(
            text = AppStrings.get(R.string.song_feedback_submit_tip),
            modifier = Modifier.padding(14.dp),
            style = MaterialTheme.typography.bodySmall,
            color = SongSecondaryText
        )
    }
}

/**
 * Composable getter, so it can only be read during composition. It passes its two fixed colours to
 * AppColors.dynamic, which decides which one is returned.
 */
private val SongFeedbackTipBackground: Color
    @Composable get() = AppColors.dynamic(Color(0xFFEAF4FF), Color(0xFF16253A))
