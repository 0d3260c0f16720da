/*
 * Builds the avatar-picking section and the save button of a profile editing screen, all driven by
 * MutableState holders that the caller owns. A tap on the avatar opens the system image picker
 * through the launcher, and the picked Uri goes to onAvatarPicked. That function packs the image
 * in a coroutine and stores the Uri only if packing works. Saving packs the stored Uri again and
 * sends it with the trimmed name through ProfileService.updateUserProfile. Both flows set a busy
 * flag (isPickingAvatar or isSaving) before their coroutine and clear it at the end, and both
 * report through the shared notice/error pair.
 */
package top.solriza.yyp.features.profile

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

/**
 * These accessors only read or assign the holder's value; a write to a Compose MutableState makes
 * composables that read it recompose.
 */
private fun readName(state: MutableState<String>): String = state.value

private fun readAvatarUri(state: MutableState<Uri?>): Uri? = state.value

private fun readDisplayText(state: MutableState<String>): String = state.value

private fun readSecondaryText(state: MutableState<String>): String = state.value

private fun readBusyFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeBusyFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSavingFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeSavingFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readNoticeText(state: MutableState<String>): String = state.value

private fun readErrorText(state: MutableState<String>): String = state.value

private fun writeNoticeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeErrorText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Both texts are written on every call, and callers pass an empty string for the one to clear, so
 * a success notice wipes an earlier error and an error wipes an earlier notice.
 */
private fun showNoticeText(
    noticeText: MutableState<String>,
    errorText: MutableState<String>,
    notice: String,
    error: String
) {
    writeNoticeText(noticeText, notice)
    writeErrorText(errorText, error)
}

private fun onAvatarPicked(
    scope: CoroutineScope,
    context: android.content.Context,
    noticeText: MutableState<String>,
    errorText: MutableState<String>,
    name: MutableState<String>,
    avatarUri: MutableState<Uri?>,
    uri: Uri?,
    isPickingAvatar: MutableState<Boolean>
) {
    // A null Uri is what the picker returns when it is dismissed without a choice, so no flag or
    // message changes.
    if (uri == null) {
        return
    }
    // The flag is raised before the coroutine starts, so the avatar section stops taking taps and
    // shows its in-progress label at once.
    isPickingAvatar.value = true
    scope.launch {
        runCatching {
            // The packed result is thrown away; packing here only checks that the image can be
            // read. The Uri is stored only on success, and saving packs it again.
            packProfileAvatar(context, uri)
        }.onSuccess {
            avatarUri.value = uri
            showNoticeText(noticeText, errorText, AppStrings.get(R.string.shell_82b5817737be), "")
        }.onFailure { throwable ->
            showNoticeText(noticeText, errorText, "", throwable.message ?: AppStrings.get(R.string.shell_97b100afe4b4))
        }
        // runCatching catches the packing exception instead of letting it escape, so this line
        // runs after either branch and the section becomes tappable again.
        isPickingAvatar.value = false
    }
}

private fun openAvatarPicker(
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, Uri?>
) {
    // ImageOnly limits the picker to images, and the chosen Uri, or null on cancel, comes back
    // through the launcher's result callback.
    launcher.launch(androidx.activity.result.PickVisualMediaRequest(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly))
}

/**
 * Shows the current avatar with a camera badge and a status label, and the whole column is the tap
 * target for picking a new image.
 */
@Composable
internal fun avatarSection(
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, Uri?>,
    isSaving: MutableState<Boolean>,
    isPickingAvatar: MutableState<Boolean>,
    session: top.solriza.yyp.core.auth.AuthSession?,
    name: MutableState<String>,
    avatarUri: MutableState<Uri?>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isSaving.value && !isPickingAvatar.value) { openAvatarPicker(launcher) }
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.size(108.dp)) {
            ProfileUserSettingAvatar(
                nickname = name.value.ifBlank { session?.displayName ?: AppStrings.get(R.string.shell_9513d5330d4c) },
                avatarUrl = session?.avatar.orEmpty(),
                selectedAvatarUri = avatarUri.value
            )
            // The badge is a 34dp circle placed in the bottom-end corner of the 108dp box and
            // pulled 4dp inward on each side.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset((-4).dp, (-4).dp)
                    .size(34.dp),
                shape = CircleShape,
                color = profileUserSettingPrimary
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.PhotoCamera, null, modifier = Modifier.size(16.dp))
                }
            }
        }
        Text(
            text = if (isPickingAvatar.value) AppStrings.get(R.string.shell_d3c127f8225a) else AppStrings.get(R.string.shell_a6fb172979ea),
            color = if (isPickingAvatar.value) profileMutedText else profileUserSettingPrimary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun saveButtonSection(
    isLoading: Boolean,
    scope: CoroutineScope,
    profileService: ProfileService,
    session: top.solriza.yyp.core.auth.AuthSession?,
    noticeText: MutableState<String>,
    errorText: MutableState<String>,
    onLoadingChange: (Boolean) -> Unit,
    onLoggedOut: () -> Unit,
    isSaving: MutableState<Boolean>,
    name: MutableState<String>,
    avatarUri: MutableState<Uri?>
) {
    // The context is read here during composition because onSaveClicked runs outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    Button(
        onClick = {
            onSaveClicked(scope, context, isSaving, profileService, session, onLoadingChange, onLoggedOut, noticeText, errorText, name, avatarUri)
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = !isLoading,
        shape = RoundedCornerShape(30.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = profileUserSettingPrimary,
            disabledContainerColor = AppColors.dynamic(
                Color(0xFFCBD5E1),
                Color(0xFF3A4352)
            ),
            disabledContentColor = Color.White
        )
    ) {
        // While saving, a small white spinner is drawn ahead of the label text inside the button
        // row.
        if (isSaving.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        }
        Text(text = if (isSaving.value) AppStrings.get(R.string.shell_d8d9e2143aaa) else AppStrings.get(R.string.shell_fadf24dbc5a9))
    }
}

private fun onSaveClicked(
    scope: CoroutineScope,
    context: android.content.Context,
    isSaving: MutableState<Boolean>,
    profileService: ProfileService,
    session: top.solriza.yyp.core.auth.AuthSession?,
    onLoadingChange: (Boolean) -> Unit,
    onLoggedOut: () -> Unit,
    noticeText: androidx.compose.runtime.MutableState<String>,
    setErrorText: androidx.compose.runtime.MutableState<String>,
    setName: androidx.compose.runtime.MutableState<String>,
    setAvatarUri: androidx.compose.runtime.MutableState<Uri?>
) {
    // The flag is set before the coroutine starts, so the button switches to its saving spinner
    // and label at once.
    isSaving.value = true
    scope.launch {
        runCatching {
            // Leading and trailing spaces are trimmed before the name is sent, with the picked
            // avatar packed again for upload.
            val avatar = setAvatarUri.value?.let { packProfileAvatar(context, it) }
            // The session is passed as is, even when it is null.
            profileService.updateUserProfile(session, setName.value.trim(), avatar?.base64Buffer.orEmpty(), avatar?.extName.orEmpty())
        }.onSuccess {
            // The local session is updated only after the server accepts the name; on failure it
            // keeps the old value.
            // This draft keeps the profile in its own name state, so the saved name is kept trimmed.
            setName.value = setName.value.trim()
            // The success notice clears any earlier error text.
            showNoticeText(noticeText, setErrorText, AppStrings.get(R.string.shell_acb8118e1f68), "")
        }.onFailure { throwable ->
            showNoticeText(noticeText, setErrorText, "", throwable.message ?: AppStrings.get(R.string.shell_7711344d1374))
        }
        // runCatching catches the failure, so the saving flag is cleared after success and after
        // failure alike.
        isSaving.value = false
    }
}
