/*
 * Builds the profile settings screen, where the user edits a nickname, may pick a new avatar
 * image, and saves both through a ProfileService. All working data lives in remembered
 * MutableState holders. These holders are handed to loadPickedAvatar and saveProfile, which run in
 * coroutines from the composition scope and write their results back into the same states. A
 * non-blank notice title, set by those helpers or cleared on a locale change, is what brings up
 * the alert dialog. The layout comes from composable lambdas passed to
 * ProfileUserSettingScreenBody inside ProfileScaffold.
 */
package top.solriza.yyp.features.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

/**
 * Kotlin initializes this top-level value once, when the file's top-level values are first loaded,
 * so AppStrings.get runs then and not on each composition.
 */
private val AccountDeleteWarningLines: List<String> =
    listOf(
        AppStrings.get(R.string.shell_25c3f4db9e9b),
        AppStrings.get(R.string.shell_21096ecdb7ee),
        AppStrings.get(R.string.shell_e583f1130e37),
        AppStrings.get(R.string.shell_34cf71fb604a),
    )

/**
 * Shows the edit form for the given session and saves through the default service. That service is
 * remembered, so the same instance is reused across recompositions. With a null session the
 * nickname starts empty, so saving stays disabled until something is typed.
 */
@Composable
fun ProfileUserSettingScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onSessionUpdated: (AuthSession) -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the session nickname, so a session update carrying a new nickname resets the field
    // to it and drops any unsaved edit.
    val nickname = remember(session?.nickname) { mutableStateOf(session?.nickname.orEmpty()) }
    // These three are keyed on openid, so a different account starts with no picked avatar. Empty
    // data means no new picture has been packed.
    val pickedAvatarUri = remember(session?.openid) { mutableStateOf<Uri?>(null) }
    val avatarBase64 = remember(session?.openid) { mutableStateOf("") }
    val avatarExtName = remember(session?.openid) { mutableStateOf("") }
    // These flags are not keyed on the session, so they keep their value if the session object
    // changes mid-load or mid-save.
    val isLoadingAvatar = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    // Only a non-blank title opens the dialog below. A message set without a title is never shown.
    val saveNoticeTitle = remember { mutableStateOf("") }
    val saveNoticeMessage = remember { mutableStateOf("") }

    // A locale change drops any notice that was built from the old strings.
    LaunchedEffect(AppStrings.localeRevision) {
        saveNoticeTitle.value = ""
        saveNoticeMessage.value = ""
    }

    // A nickname of only spaces counts as blank, so it cannot be saved. Saving also waits until a
    // picked image has finished packing.
    val saveDisabled = isSaving.value || isLoadingAvatar.value || nickname.value.trim().isBlank()

    // The picker result arrives through this callback after the system photo picker closes.
    val pickAvatarLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.PickVisualMedia(),
        ) { uri ->
            if (uri == null || isLoadingAvatar.value) {
                // A null uri means the picker was closed without a choice. A second pick that
                // arrives while one is still packing is also dropped here.
                return@rememberLauncherForActivityResult
            }
            // The flag is set before the coroutine starts, so saveDisabled and the avatar block
            // react on the next recomposition, not after packing begins.
            isLoadingAvatar.value = true
            // The picture is cropped square, scaled to at most 512 px and sent as JPEG under 2 MB.
            scope.launch {
                // The states are passed as holders, not values, so the suspend helper can write
                // the packed data and any error notice straight into what this screen reads.
                loadPickedAvatar(
                    context,
                    uri,
                    pickedAvatarUri,
                    avatarBase64,
                    avatarExtName,
                    saveNoticeTitle,
                    saveNoticeMessage,
                    isLoadingAvatar,
                )
            }
        }

    // The whole avatar block is the picker target; it is disabled while saving or packing.
    val avatarSection: @Composable () -> Unit = {
        avatarSection(pickAvatarLauncher, isSaving, isLoadingAvatar, session, nickname, pickedAvatarUri)
    }

    // The body supplies the container colour. All three container states share it and every
    // indicator is transparent, so the field looks the same whether focused, unfocused or
    // disabled.
    val nicknameField: @Composable (Color) -> Unit = { fieldContainerColor ->
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = AppStrings.get(R.string.shell_25124ed74c69),
                color = ProfileMutedText,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            TextField(
                value = nickname.value,
                onValueChange = { nickname.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 58.dp),
                placeholder = { Text(AppStrings.get(R.string.shell_db5e90538913)) },
                singleLine = true,
                shape = RoundedCornerShape(30.dp),
                colors =
                    TextFieldDefaults.colors(
                        focusedContainerColor = fieldContainerColor,
                        unfocusedContainerColor = fieldContainerColor,
                        disabledContainerColor = fieldContainerColor,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                    ),
            )
        }
    }

    // The button is enabled only when saveDisabled is false, so it stays off while saving, while
    // an avatar is packing, or while the nickname is blank.
    val actionSection: @Composable () -> Unit = {
        ProfilePrimaryButton(
            text = AppStrings.get(R.string.shell_a1dad16ba865),
            enabled = !saveDisabled,
            isLoading = isSaving.value,
            onClick = {
                isSaving.value = true
                scope.launch {
                    // isSaving was set just before this launch, so the spinner shows at once. The
                    // flag and the notice states are handed over so the helper can report the
                    // result and end the saving state.
                    saveProfile(
                        service,
                        session,
                        onSessionUpdated,
                        onBack,
                        nickname,
                        avatarBase64,
                        avatarExtName,
                        saveNoticeTitle,
                        saveNoticeMessage,
                        isSaving,
                    )
                }
            },
        )
    }

    val bottomSpacer: @Composable () -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    // ProfileScaffold provides the back navigation and the modifier that the body lays its
    // sections out with.
    ProfileScaffold(
        title = AppStrings.get(R.string.shell_d562e344b924),
        onBack = onBack,
    ) { modifier ->
        ProfileUserSettingScreenBody(avatarSection, nicknameField, actionSection, bottomSpacer, modifier)
    }

    // Both the dismiss request and the confirm button clear the title and message together. For
    // example, title "Saved" with an empty message still shows a dialog with blank text.
    if (saveNoticeTitle.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = {
                saveNoticeTitle.value = ""
                saveNoticeMessage.value = ""
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        saveNoticeTitle.value = ""
                        saveNoticeMessage.value = ""
                    },
                ) {
                    Text(AppStrings.get(R.string.shell_482bf373c77d))
                }
            },
            title = { Text(saveNoticeTitle.value) },
            text = { Text(saveNoticeMessage.value) },
        )
    }
}

/** The full-width rounded save button; a spinner replaces the label while saving. */
@Composable
internal fun ProfilePrimaryButton(
    text: String,
    enabled: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    // The fixed 56 dp height keeps the button the same size when the spinner replaces the label.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        enabled = enabled,
        shape = RoundedCornerShape(30.dp),
        colors = ButtonDefaults.buttonColors(containerColor = profileUserSettingPrimary),
    ) {
        // isLoading only swaps the content. Whether a tap is accepted depends on enabled, which
        // the caller also turns off while saving.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.SemiBold)
        }
    }
}
