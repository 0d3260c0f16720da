package top.solriza.yyp.features.profile

import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

private val AccountDeleteWarningLines: List<String> =
    listOf(
        AppStrings.get(R.string.shell_25c3f4db9e9b),
        AppStrings.get(R.string.shell_21096ecdb7ee),
        AppStrings.get(R.string.shell_e583f1130e37),
        AppStrings.get(R.string.shell_34cf71fb604a),
    )

@Composable
fun ProfileUserSettingScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onSessionUpdated: (AuthSession) -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the session nickname, so a new nickname from the session replaces any unsaved edit
    // in the field.
    var nickname by remember(session?.nickname) { mutableStateOf(session?.nickname.orEmpty()) }
    // These three are keyed on openid, so a different account starts with no picked avatar. Empty
    // data and type mean no new picture has been read.
    var pickedAvatarUri by remember(session?.openid) { mutableStateOf<Uri?>(null) }
    var avatarBase64 by remember(session?.openid) { mutableStateOf("") }
    var avatarMimeType by remember(session?.openid) { mutableStateOf("") }
    var isLoadingAvatar by remember { mutableStateOf(false) }
    var isSaving by remember { mutableStateOf(false) }
    var saveNoticeTitle by remember { mutableStateOf("") }
    var saveNoticeMessage by remember { mutableStateOf("") }

    // A locale change drops any notice that was built from the old strings.
    LaunchedEffect(AppStrings.localeRevision) {
        saveNoticeTitle = ""
        saveNoticeMessage = ""
    }

    // A nickname of only spaces counts as blank, so it cannot be saved. Saving also waits until a
    // picked image has finished reading.
    val saveDisabled = isSaving || isLoadingAvatar || nickname.trim().isBlank()

    val pickAvatarLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.PickVisualMedia(),
        ) { uri ->
            if (uri == null || isLoadingAvatar) {
                return@rememberLauncherForActivityResult
            }
            scope.launch {
                isLoadingAvatar = true
                runCatching {
                    withContext(Dispatchers.IO) {
                        val resolver = context.contentResolver
                        val bytes =
                            resolver.openInputStream(uri)?.use { it.readBytes() }
                                ?: error(AppStrings.get(R.string.shell_4d6ac6fba8eb))
                        // NO_WRAP keeps the encoded image on one line with no inserted newlines.
                        // When the resolver reports no type, the image is sent as JPEG.
                        Base64.encodeToString(bytes, Base64.NO_WRAP) to (resolver.getType(uri) ?: "image/jpeg")
                    }
                }.onSuccess { (data, mimeType) ->
                    pickedAvatarUri = uri
                    avatarBase64 = data
                    avatarMimeType = mimeType
                }.onFailure { throwable ->
                    saveNoticeTitle = AppStrings.get(R.string.shell_6a4d0e80c9c9)
                    saveNoticeMessage = throwable.message ?: AppStrings.get(R.string.shell_4d6ac6fba8eb)
                }
                // This runs after either outcome, so a failed read still re-enables picking and
                // saving.
                isLoadingAvatar = false
            }
        }

    val avatarSection: @Composable () -> Unit = {
        ProfileAvatarPicker(
            session = session,
            nickname = nickname,
            pickedAvatarUri = pickedAvatarUri,
            isBusy = isSaving || isLoadingAvatar,
            onPickAvatar = {
                if (isSaving || isLoadingAvatar) {
                    // The button may be tapped again before it redraws as busy, so the busy check
                    // is repeated here.
                    return@ProfileAvatarPicker
                }
                pickAvatarLauncher.launch(
                    PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.ImageOnly,
                    ),
                )
            },
        )
    }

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
                value = nickname,
                onValueChange = { nickname = it },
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

    val actionSection: @Composable () -> Unit = {
        ProfilePrimaryButton(
            text = AppStrings.get(R.string.shell_a1dad16ba865),
            enabled = !saveDisabled,
            isLoading = isSaving,
            onClick = {
                val currentSession = session ?: return@ProfilePrimaryButton
                scope.launch {
                    isSaving = true
                    runCatching {
                        service.updateProfile(
                            nickname.trim(),
                            avatarBase64,
                            avatarMimeType,
                        )
                    }.onSuccess { updatedProfile ->
                        onSessionUpdated(updatedProfile.withMeta(currentSession.meta))
                        onBack()
                    }.onFailure { throwable ->
                        saveNoticeTitle = AppStrings.get(R.string.shell_6a4d0e80c9c9)
                        saveNoticeMessage = throwable.message ?: AppStrings.get(R.string.shell_1a8b9087a450)
                    }
                    // This runs after either outcome, so a failed save can be retried.
                    isSaving = false
                }
            },
        )
    }

    val bottomSpacer: @Composable () -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    ProfileScaffold(
        title = AppStrings.get(R.string.shell_d562e344b924),
        onBack = onBack,
    ) { modifier ->
        ProfileScrollColumn(modifier) {
            avatarSection()
            nicknameField(MaterialTheme.colorScheme.surface)
            actionSection()
            bottomSpacer()
        }
    }

    // The dialog is shown only while the title is set. Both ways of closing it clear the title and
    // the message.
    if (saveNoticeTitle.isNotBlank()) {
        AlertDialog(
            onDismissRequest = {
                saveNoticeTitle = ""
                saveNoticeMessage = ""
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        saveNoticeTitle = ""
                        saveNoticeMessage = ""
                    },
                ) {
                    Text(AppStrings.get(R.string.shell_482bf373c77d))
                }
            },
            title = { Text(saveNoticeTitle) },
            text = { Text(saveNoticeMessage) },
        )
    }
}
