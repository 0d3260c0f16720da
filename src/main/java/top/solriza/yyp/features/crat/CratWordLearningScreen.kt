package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

@Composable
fun CratWordLearningScreen(
    session: AuthSession?,
    page: Int,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireVip: () -> Unit,
    service: CratService = remember { CratService() }
) {
    val context = LocalContext.current
    val playbackSettingsStore = remember(context) { CratPlaybackSettingsStore(context) }
    val scope = rememberCoroutineScope()
    val verticalListState = rememberLazyListState()
    val wideListState = rememberLazyGridState()
    val viewModel: CratWordLearningViewModel = viewModel(key = "crat-word-learning")
    val result = viewModel.result
    val isLoading = viewModel.isLoading
    val loadError = viewModel.errorMessage
    var retryKey by remember { mutableStateOf(0) }
    var currentKey by remember { mutableStateOf("") }
    var playingLexemeId by remember { mutableStateOf(0) }
    var currentIndex by remember { mutableStateOf(0) }
    // Saveable so the start row survives recreation. The other playback state starts fresh.
    var playbackStartIndex by rememberSaveable { mutableStateOf(0) }
    var isBatchPlaying by remember { mutableStateOf(false) }
    var playbackError by remember { mutableStateOf("") }

    LearningLanguageEffect { playbackError = "" }

    var settingsDialogVisible by rememberSaveable { mutableStateOf(false) }
    var vipPromptVisible by rememberSaveable { mutableStateOf(false) }
    var playbackSettings by remember { mutableStateOf(CratPlaybackSettings.default) }
    var playbackJob by remember { mutableStateOf<Job?>(null) }
    var playbackWaiter by remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    var printHiddenIds by remember { mutableStateOf(emptySet<Int>()) }
    var vocabularySelection by rememberCratVocabularySelectionState()
    var selectionNoticeMessage by remember { mutableStateOf("") }

    LearningLanguageEffect { selectionNoticeMessage = "" }

    val rubyDisplayStyle =
        remember { playbackSettingsStore.loadRubyDisplayStyle() }
    val rubyPinyinScheme =
        remember { playbackSettingsStore.loadPinyinScheme() }
    val preferredVoiceFolder =
        remember { playbackSettingsStore.loadVoiceFolder() }
    val items = result?.items.orEmpty()
    val access = result?.access ?: CratAccessPolicy.default
    val prebuiltVoiceAvailable = result?.ttsPrebuilt?.enabled ?: false
    val selectionCandidates = items.flatMap { item ->
        item.pronunciations.indices.mapNotNull { index -> vocabularySelectionCandidate(item, index) }
    }
    // The callbacks finish the waiter for the clip that just ended and clear it, so a later
    // completion can't reach an older waiter.
    val player = remember(context) {
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onCompleted = {
                playbackWaiter?.complete(true)
                playbackWaiter = null
            },
            onError = {
                playbackWaiter?.complete(false)
                playbackWaiter = null
            }
        )
    }

    fun stopPlayback() {
        player.stop()
        playbackJob?.cancel()
        playbackJob = null
        // Completing with false wakes any coroutine waiting on the current clip, so it sees a
        // failed clip instead of waiting forever.
        playbackWaiter?.complete(false)
        playbackWaiter = null
        currentKey = ""
        playingLexemeId = 0
        isBatchPlaying = false
    }

    // Runs again on a new openid, a new page or a retry. Playback stops first so audio from the
    // previous load doesn't run over the new items.
    LaunchedEffect(session?.openid, page, retryKey) {
        stopPlayback()
        val shouldScrollToTop = viewModel.loadIfNeeded(session, page, service)
        val loaded = viewModel.result
        if (loaded != null) {
            val validEntryIds = loaded.items.flatMap { item ->
                item.pronunciations.indices
                    .mapNotNull { index -> vocabularySelectionCandidate(item, index) }
                    .map { it.id }
            }.toSet()
            // Keeps only selected entries that still exist in this page, so a selection never
            // refers to a row that isn't shown.
            vocabularySelection = vocabularySelection.retainValidEntryIds(validEntryIds)
            // Clamps a restored start index to the loaded page. With 5 items a saved 7 becomes 4,
            // and an empty page gives the range 0..0, so the index is 0.
            playbackStartIndex = playbackStartIndex.coerceIn(0, (loaded.items.size - 1).coerceAtLeast(0))
            playbackSettings = playbackSettingsStore.load(
                "crat_word_play_settings_v1",
                loaded.access,
                loaded.ttsPrebuilt.enabled
            )
        }
        // Only a fresh load brings both layouts back to the top.
        if (!shouldScrollToTop) return@LaunchedEffect
        verticalListState.scrollToItem(0)
        wideListState.scrollToItem(0)
    }

    // Scrolls only for VIP access with the setting on, and only when the index is in range. Both
    // layouts move so either stays in step.
    LaunchedEffect(currentIndex, playbackSettings.autoScrollPlayingRow, access.isVip) {
        if (playbackSettings.autoScrollPlayingRow && access.isVip && currentIndex in items.indices) {
            verticalListState.animateScrollToItem(currentIndex)
            wideListState.animateScrollToItem(currentIndex)
        }
    }

    // On leaving the composition only the job, the waiter and the player are released. The UI
    // state is not reset because it is discarded along with the screen.
    DisposableEffect(player) {
        onDispose {
            playbackJob?.cancel()
            playbackWaiter?.complete(false)
            player.stop()
        }
    }

    val hasItems = items.isNotEmpty()
    val playbackSummary = AppStrings.get(
        top.solriza.yyp.R.string.learning_crat_word_learning_screen_712f8778,
        playbackSettings.repeatCount,
        playbackSettings.pauseSeconds,
        playbackSettings.playbackMode.label
    )
    // The index is zero-based, so one is added to show it from 1.
    val statusText = AppStrings.get(
        top.solriza.yyp.R.string.learning_crat_word_learning_screen_e59a6b09,
        playbackStartIndex + 1
    )

    YypAdaptiveBox(modifier = Modifier.fillMaxSize()) { windowInfo ->
    }

    if (settingsDialogVisible) {
        CratPlaybackSettingsSheet(
            prototypeText = AppStrings.get(
                top.solriza.yyp.R.string.learning_crat_char_learning_screen_436ba9f0
            ),
            hintText = AppStrings.get(
                top.solriza.yyp.R.string.learning_crat_word_learning_screen_9a4c8a6f
            ),
            settings = playbackSettings,
            access = access,
            canPlay = prebuiltVoiceAvailable,
            canSelectVoice = prebuiltVoiceAvailable,
            onSettingsChange = { playbackSettings = it.applying(access, prebuiltVoiceAvailable) },
            onRequireVip = onRequireVip,
            onSave = {
                playbackSettingsStore.save(
                    "crat_word_play_settings_v1",
                    playbackSettings.applying(access, prebuiltVoiceAvailable)
                )
                stopPlayback()
            },
            onDismiss = { settingsDialogVisible = false }
        )
    }

    CratVipPromptDialog(
        visible = vipPromptVisible,
        onDismiss = { vipPromptVisible = false },
        onUpgrade = {
            vipPromptVisible = false
            onRequireVip()
        }
    )
    CratPlaybackErrorDialog(
        message = playbackError,
        onDismiss = { playbackError = "" }
    )
    CratSelectionNoticeDialog(
        message = selectionNoticeMessage,
        onDismiss = { selectionNoticeMessage = "" }
    )
}
