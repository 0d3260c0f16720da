package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CompletableDeferred
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

@Composable
fun CratTestScreen(
    session: AuthSession?,
    mode: CratSampleMode,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: CratService = remember { CratService() },
) {
    val context = LocalContext.current
    val playbackSettingsStore = remember(context) { CratPlaybackSettingsStore(context) }
    // Loaded once, so settings changed elsewhere are not seen while this screen stays composed.
    val rubyDisplayStyle = remember { playbackSettingsStore.loadRubyDisplayStyle() }
    val pinyinDisplayScheme = remember { playbackSettingsStore.loadPinyinScheme() }
    val loadedVoiceFolder = remember { playbackSettingsStore.loadVoiceFolder() }
    val scope = rememberCoroutineScope()
    val testKey = "crat-test:${mode.name}"
    // Keyed by mode so each sample mode keeps its own view model.
    val viewModel: CratTestViewModel = viewModel(key = testKey)
    val sample = viewModel.sample
    val testSession = viewModel.testSession
    val loading = viewModel.isLoading
    val errorMessage = viewModel.errorMessage
    var vocabularySelectionState by rememberCratVocabularySelectionState(mode)
    var playingEntry by remember { mutableStateOf<CratTestEntry?>(null) }
    var playingStatus by remember { mutableStateOf<String?>(null) }
    var speechPlaybackCompletion by remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    var pendingPlaybackStop by remember { mutableStateOf("") }
    var pendingPlaybackDialog by remember { mutableStateOf("") }
    LearningLanguageEffect { pendingPlaybackDialog = "" }
    // Item pinyin shows during vocabulary selection, or in review when the session enables it.
    val showItemPinyin =
        vocabularySelectionState.isActive ||
            (testSession.phase == CratTestPhase.Review && testSession.reviewShowsPinyin)
    val entries = buildCratTestEntries(sample.items, showItemPinyin)
    val voicePlayer = remember(context) {
        // Each callback completes the current deferred and then clears it, so the next playback
        // starts with a fresh one; a failure also raises the error dialog.
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onPlaybackCompleted = { speechPlaybackCompletion?.complete(true); speechPlaybackCompletion = null },
            onPlaybackFailed = { message -> pendingPlaybackDialog = message; speechPlaybackCompletion?.complete(false); speechPlaybackCompletion = null },
        )
    }
    // Runs again whenever the signed-in openid or the mode changes. Valid ids come from entries
    // built with pinyin on, whatever the current display.
    LaunchedEffect(session?.openid, mode) {
        viewModel.loadIfNeeded(session, mode, service)
        // Drop selected ids that no longer match any entry of the freshly loaded sample.
        vocabularySelectionState = vocabularySelectionState.retainValidEntryIds(
            buildCratTestEntries(viewModel.sample.items, true).mapTo(mutableSetOf()) { it.id },
        )
    }
    DisposableEffect(voicePlayer) {
        // Completing with false wakes any coroutine still awaiting playback, so it cannot hang
        // after the screen leaves; the player is released only after that.
        onDispose { playingEntry = null; playingStatus = null; speechPlaybackCompletion?.complete(false); speechPlaybackCompletion = null; pendingPlaybackStop = ""; voicePlayer.release() }
    }
    YypAdaptiveBox(modifier = Modifier.fillMaxSize()) {
        CratTestContent(testSession, voicePlayer, vocabularySelectionState, viewModel, scope, session, mode, service, playingEntry, playingStatus, speechPlaybackCompletion,
            pendingPlaybackStop, pendingPlaybackDialog, onBack, sample, entries, onOpenProductPath, loading, errorMessage, showItemPinyin, rubyDisplayStyle, pinyinDisplayScheme, loadedVoiceFolder,
        )
    }

    // A blank message means no dialog; dismissing resets it to empty.
    if (pendingPlaybackDialog.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { pendingPlaybackDialog = "" },
            confirmButton = { ErrorDialogConfirmButton(text = pendingPlaybackDialog) },
            title = { ErrorDialogTitle(text = pendingPlaybackDialog) },
            text = { ErrorDialogText(text = pendingPlaybackDialog) },
        )
    }
}
