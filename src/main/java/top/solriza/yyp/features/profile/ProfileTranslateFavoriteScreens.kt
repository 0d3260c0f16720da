/*
 * Shows the user's saved translation favorites with play, copy and delete actions, and one dialog
 * for notices. The view model owns loading, paging, reloading and deleting, while this composable
 * holds the playback state: the synthesizing and playing uuids, the audio key, a generation
 * counter and the URL cache. It passes that state to playFavorite and resetPlaybackState. A VIP
 * lookup runs for each session and resets playback when the status changes. Errors from playback
 * and deletion all land in one notice state, shown as a membership prompt or a plain alert.
 */
package top.solriza.yyp.features.profile

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.AppMembershipPromptDialog
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.features.translate.TranslatePlaybackSettingsStore
import top.solriza.yyp.features.translate.TranslateService

@Composable
fun ProfileTranslateFavoriteListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: ProfileService = remember { ProfileService() },
    translateService: TranslateService = remember { TranslateService() },
    viewModel: ProfileTranslateFavoriteListViewModel = viewModel(key = "profile-translate-favorites"),
) {
    val context = LocalContext.current
    val toastHostState = LocalAppToastHostState.current
    val clipboardManager = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on context, so a new context builds a new store; the settings are read from it again
    // whenever the VIP effect below runs.
    val playbackSettingsStore = remember(context) { TranslatePlaybackSettingsStore(context) }
    val audioUrlCache = remember { mutableStateMapOf<String, String>() }
    // State holders, shared with the playback, copy and reset steps of ProfileTranslateFavoriteScreens.2.kt.
    val playbackSettings = remember { mutableStateOf(playbackSettingsStore.load()) }
    // Keyed by openid, so switching accounts starts at non-VIP until the fetch below completes.
    val isVip = rememberSaveable(session?.openid) { mutableStateOf(false) }
    var pendingDeleteItem by remember { mutableStateOf<TranslateFavoriteItem?>(null) }
    // The MutableState object itself is passed to playFavorite and copyFavorite, while the
    // delegated notice below reads and writes the same value here.
    val noticeState = remember { mutableStateOf<TranslateFavoriteNotice?>(null) }
    var notice by noticeState
    // Reading the revision during composition restarts the effect when the locale changes, so
    // messages built in the old language are cleared.
    val localeRevision = AppStrings.localeRevision
    LaunchedEffect(localeRevision) {
        notice = null
        viewModel.clearTransientErrors()
    }
    // An empty string means no item; the playback callbacks reset these values to empty strings.
    val synthesizingUuid = remember { mutableStateOf("") }
    val playingUuid = remember { mutableStateOf("") }
    val playingAudioKey = remember { mutableStateOf("") }
    val playbackGeneration = remember { mutableIntStateOf(0) }

    // Remembered without keys, so one player lives as long as the composition. Its callbacks
    // capture state holders rather than values, so they see the current key. On error, the cached
    // URL is removed before the key is cleared, because clearing first would remove the
    // empty-string key instead.
    val audioPlayer = remember {
        RemoteSpeechAudioPlayer(
            onPlaybackEnded = {
                playingUuid.value = ""
                playingAudioKey.value = ""
            },
            onPlaybackError = { message ->
                audioUrlCache.remove(playingAudioKey.value)
                playingUuid.value = ""
                playingAudioKey.value = ""
                notice = TranslateFavoriteNotice(AppStrings.get(R.string.shell_61c433a3109b), message)
            },
        )
    }

    // Drops cached audio and stops any playback in progress; bumping the generation invalidates pending syntheses.
    fun resetPlayback() {
        resetPlaybackState(audioUrlCache, playbackGeneration, synthesizingUuid, audioPlayer, playingUuid, playingAudioKey)
    }

    // Stops audio when the screen leaves composition or when the player is replaced.
    DisposableEffect(audioPlayer) {
        onDispose { audioPlayer.stop() }
    }
    // Keyed only on openid, so a token refresh for the same account does not reload the list.
    LaunchedEffect(session?.openid) {
        viewModel.loadIfNeeded(session, service)
    }
    // A null session, or a fetch that throws, counts as non-VIP because getOrDefault(false) is
    // used.
    LaunchedEffect(session?.openid, session?.token) {
        val currentSession = session
        val vipEnabled = currentSession != null && runCatching { translateService.fetchVipStatus(currentSession) }.getOrDefault(false)
        // Playback resets only when the status actually flips, so a token change with the same VIP
        // result leaves audio playing.
        if (isVip.value != vipEnabled) {
            isVip.value = vipEnabled
            resetPlayback()
        }
        playbackSettings.value = playbackSettingsStore.load()
    }
    ProfileScaffold(AppStrings.get(R.string.shell_61c433a3109b), onBack) { modifier ->
        YypAdaptiveBox(modifier = modifier) { info ->
            ProfileTranslateFavoriteAdaptiveContent(
                info = info,
                state = uiState,
                onRetry = { viewModel.reload(session, service) },
                onOpenTranslate = { onOpenProductPath("/translate") },
                onLoadMore = { viewModel.loadMore(session, service) },
                synthesizingUuid = synthesizingUuid.value,
                playingUuid = playingUuid.value,
                onPlay = { item ->
                    playFavorite(
                        item, session, playbackSettings, isVip, playingUuid, playingAudioKey, audioUrlCache,
                        playbackGeneration, synthesizingUuid, scope, translateService, noticeState, audioPlayer,
                    )
                },
                onCopy = { item -> copyFavorite(item, clipboardManager, toastHostState, noticeState) },
                onDelete = { item -> pendingDeleteItem = item },
            )
        }
    }

    pendingDeleteItem?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDeleteItem = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDeleteItem = null
                        resetPlayback()
                        viewModel.deleteFavorite(session, target.uuid, service) { message ->
                            notice = TranslateFavoriteNotice(AppStrings.get(R.string.shell_72250c5922f2), message)
                        }
                    },
                    content = errorLabelInTextButton,
                )
            },
            dismissButton = { TextButton(onClick = { pendingDeleteItem = null }, content = textButtonLabel) },
            title = textLabel,
            text = { Text("${AppStrings.get(R.string.shell_d27c61af7c90)}${target.result.trim().takeIf { it.isNotBlank() }?.let { "\n$it" }.orEmpty()}") },
        )
    }

    notice?.let { current ->
        if (current.opensMembership) {
            AppMembershipPromptDialog(
                feature = AppStrings.get(R.string.shell_61c433a3109b),
                title = AppStrings.get(R.string.shell_10aab986c294),
                message = current.message,
                onDismiss = { notice = null },
                onOpenMembership = {
                    notice = null
                    onOpenProductPath("/profile/vip")
                },
            )
        } else {
            // Any other notice is a plain alert that only dismisses.
            AlertDialog(
                onDismissRequest = { notice = null },
                confirmButton = { TextButton(onClick = { notice = null }, content = copyTextButtonLabel) },
                title = { Text(current.title) },
                text = { Text(current.message) },
            )
        }
    }
}
