package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.fillMaxSize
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
import kotlinx.coroutines.Job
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
    val vocabularySelection = rememberCratVocabularySelectionState(mode)
    var vocabularySelectionState by vocabularySelection
    // Holders shared with the helpers in CratTestScreen.3: the countdown job, the playback job and
    // its waiter, the entry playing ("" when none) and the notice shown in a dialog ("" when none).
    val timerJob = remember { mutableStateOf<Job?>(null) }
    val playbackJob = remember { mutableStateOf<Job?>(null) }
    val playbackWaiter = remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    val playingEntryId = remember { mutableStateOf("") }
    val notice = remember { mutableStateOf("") }
    LearningLanguageEffect { notice.value = "" }
    // Item pinyin shows during vocabulary selection, or in review when the session enables it.
    val showItemPinyin =
        vocabularySelectionState.isActive ||
            (testSession.phase == CratTestPhase.Review && testSession.reviewShowsPinyin)
    val entries = buildCratTestEntries(sample.items, showItemPinyin)
    val voicePlayer = remember(context) {
        // Each callback completes the current waiter and then clears it, so the next playback
        // starts with a fresh one; a failure also raises the notice dialog.
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onPlaybackEnded = { playbackWaiter.value?.complete(true); playbackWaiter.value = null },
            onPlaybackError = { message -> notice.value = message; playbackWaiter.value?.complete(false); playbackWaiter.value = null },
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
    // On leaving, the timer and playback stop and the player is released, in that order.
    DisposableEffect(voicePlayer) {
        PlaybackDisposable(voicePlayer, timerJob, playbackJob, playbackWaiter, playingEntryId)
    }
    YypAdaptiveBox(modifier = Modifier.fillMaxSize()) {
        CratTestAdaptiveContent(testSession, voicePlayer, vocabularySelection, viewModel, scope, session, mode, service, timerJob, playbackJob, playbackWaiter,
            playingEntryId, notice, onBack, sample, entries, onOpenProductPath, loading, errorMessage, showItemPinyin, rubyDisplayStyle, pinyinDisplayScheme, loadedVoiceFolder, it,
        )
    }

    // A blank notice means no dialog; dismissing resets it to empty.
    CratSelectionNoticeDialog(message = notice.value, onDismiss = { notice.value = "" })
}
