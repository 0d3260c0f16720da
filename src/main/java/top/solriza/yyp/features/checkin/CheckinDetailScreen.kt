/*
 * Hosts the page for one check-in card and keeps all of its state as remembered values inside the
 * screen composable. That state is handed to suspend functions for loading, submitting, deleting,
 * favouriting and liking, which change it in place. The detail load runs in an effect keyed by a
 * task key made from the viewer, the card, the access token, the script and a retry count. A
 * request serial drops results that arrive after a newer request has started. The layout switches
 * between an expanded two-pane form and a compact column with a dock below it, and the login,
 * notice, permission and delete dialogs draw over both.
 */
package top.solriza.yyp.features.checkin

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiHttpException
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.routing.AppRoutes
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.features.listening.ListeningPlaylistPickerButton
import top.solriza.yyp.features.listening.ListeningTarget
import top.solriza.yyp.features.listening.ListeningTrackVariant

/**
 * One check-in card: its text with jyutping, translation and vocabulary, the original and slow
 * audio, word-by-word playback, the reader's own recording and submission, and everyone's
 * readings. Members-only cards show the membership gate instead of their content.
 */
@Composable
fun CheckinDetailScreen(
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    autoPlayCard: Boolean,
    onBack: () -> Unit,
    onRequireLogin: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onOpenExternalUrl: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These objects are remembered without keys, so each lives as long as the screen. A single
    // audio controller plays the card, the slow reading, the user's own take and other users'
    // submissions, so starting one source replaces another.
    val service = remember { CheckinService() }
    val submitService = remember { CheckinSubmitService() }
    // The store is rebuilt only if the context changes. Display style, pinyin scheme and voice
    // folder are read from it once per store, so these three values stay fixed while the screen is
    // shown.
    val settingsStore = remember(context) { CheckinSettingsStore(context) }
    val audioController = remember { CheckinAudioPlaybackController(context) }
    val wordController = remember { CheckinWordPlaybackController(context) }
    val recorder = remember { CheckinRecorderController() }
    // Leaving composition releases both players and discards any take that was not sent. This
    // effect is the only place the screen tears them down.
    DisposableEffect(Unit) {
        onDispose {
            audioController.release()
            wordController.release()
            recorder.discard()
        }
    }
    val contentScriptMode = rememberContentScriptMode()
    val displayStyle = remember(settingsStore) { settingsStore.loadRubyDisplayStyle() }
    val pinyinScheme = remember(settingsStore) { settingsStore.loadPinyinScheme() }
    val voiceFolder = remember(settingsStore) { settingsStore.loadVoiceFolder() }
    // The detail settings are the one stored value kept as state, because the settings sheet
    // changes them while the page is open.
    val settings = remember { mutableStateOf(settingsStore.loadDetailSettings()) }

    // All values below are plain remembered state, shared by reference with the load and action
    // functions. The loading flags, the deleting uuid and the pending-like uuid also act as guards
    // against overlapping requests.
    val detail = remember { mutableStateOf<CheckinDetail?>(null) }
    val rubyLines = remember { mutableStateOf<List<CheckinRubyLine>>(emptyList()) }
    val displayedContentScript = remember { mutableStateOf(contentScriptMode) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    // The loaded and loading task keys let a task be skipped when it has already finished or is
    // still running. loadedResourceKey records which resource is on screen, and loadDetailIfNeeded
    // compares against it to decide whether to reset.
    val loadedDetailTaskKey = remember { mutableStateOf("") }
    val loadingDetailTaskKey = remember { mutableStateOf("") }
    val loadedResourceKey = remember { mutableStateOf("") }
    // Counts detail load attempts, so a late response can tell that a newer request has started
    // since it began.
    val detailRequestSerial = remember { mutableIntStateOf(0) }
    // This starts as true when no autoplay was asked for, so the card plays by itself at most once
    // and only when requested.
    val hasHandledAutoplay = remember { mutableStateOf(!autoPlayCard) }
    val isGuest = remember { mutableStateOf(false) }
    val showRecordPanel = remember { mutableStateOf(false) }
    val recordMessage = remember { mutableStateOf("") }
    val isSubmitting = remember { mutableStateOf(false) }
    val submittedCheckinUuid = remember { mutableStateOf("") }
    val allowDeleteSubmission = remember { mutableStateOf(false) }
    val userSubmissions = remember { mutableStateOf<List<CheckinUserSubmission>>(emptyList()) }
    // The first page of readings to request is 1. Each successful page load moves it one past the
    // page it fetched.
    val nextUserSubmissionsPage = remember { mutableIntStateOf(1) }
    val userSubmissionsHasNext = remember { mutableStateOf(false) }
    val userSubmissionsError = remember { mutableStateOf("") }
    val isLoadingUserSubmissions = remember { mutableStateOf(false) }
    val isLoadingMoreUserSubmissions = remember { mutableStateOf(false) }
    val deletingSubmissionUuid = remember { mutableStateOf("") }
    val pendingLikeSubmissionUuid = remember { mutableStateOf("") }
    val favoriteState = remember { mutableStateOf(CheckinFavoriteState()) }
    val isFavoriteLoading = remember { mutableStateOf(false) }
    val loginAlertMessage = remember { mutableStateOf("") }
    val showLoginAlert = remember { mutableStateOf(false) }
    val noticeTitle = remember { mutableStateOf("") }
    val noticeMessage = remember { mutableStateOf("") }
    val showSettings = remember { mutableStateOf(false) }
    val showPermissionDialog = remember { mutableStateOf(false) }
    val submissionPendingDelete = remember { mutableStateOf<CheckinUserSubmission?>(null) }
    val retryCount = remember { mutableIntStateOf(0) }

    // The resource is what the page shows (whose view, which card, which script); the task adds
    // the retry count, so a retry loads the same resource again.
    val detailResourceKey = listOf(
        checkinHistorySessionKey(session),
        uuid,
        accessToken,
        contentScriptMode.apiHeaderValue
    ).joinToString("|")
    // For example, a retry bumps the count from 0 to 1, which changes the key from a value ending
    // in |0 to one ending in |1. That restarts the load for the same resource without counting it
    // as a new resource.
    val detailTaskKey = "$detailResourceKey|${retryCount.intValue}"
    // rememberUpdatedState lets a load that is already running read the newest key and notice when
    // it has been superseded.
    val latestDetailTaskKey = rememberUpdatedState(detailTaskKey)
    // A new loader is built only when the task key changes. It captures the state objects rather
    // than their values, so its writes reach the page.
    val loader = remember(detailTaskKey) {
        CheckinDetailLoader(
            detailTaskKey, loadedDetailTaskKey, isLoading, errorMessage, loadingDetailTaskKey,
            detailResourceKey, service, session, uuid, accessToken, contentScriptMode, autoPlayCard,
            audioController, detailRequestSerial, loadedResourceKey, detail, recorder, isGuest,
            showRecordPanel, recordMessage, submittedCheckinUuid, allowDeleteSubmission,
            userSubmissions, nextUserSubmissionsPage, userSubmissionsHasNext, userSubmissionsError,
            favoriteState, isFavoriteLoading, latestDetailTaskKey, wordController,
            displayedContentScript, rubyLines, isLoadingUserSubmissions,
            isLoadingMoreUserSubmissions, hasHandledAutoplay, settings
        )
    }
    // Changing the key cancels the previous effect's coroutine and starts the new loader in the
    // new effect's scope.
    LaunchedEffect(detailTaskKey) { loader(this) }

    // With the debug option on, the text waits one frame after the page appears.
    val isRenderGateOpen = remember { mutableStateOf(!CheckinDebugOptions.isDetailRenderAfterTransitionEnabled()) }
    // This effect runs once, after the first composition. It opens the gate when the debug option
    // left it closed, and does nothing visible otherwise.
    LaunchedEffect(Unit) { isRenderGateOpen.value = true }

    // Only a session that reports itself valid unlocks the login-only actions. Loads still receive
    // the raw session, since they also serve guests.
    val validSession = session?.takeIf { it.isValid }
    // Sets the shared login alert message and shows it. The alert's confirm button then calls
    // onRequireLogin.
    fun askToLogin() {
        loginAlertMessage.value = AppStrings.get(R.string.checkin_login_required_message)
        showLoginAlert.value = true
    }

    // With no card loaded this does nothing. Otherwise both players stop and the old message
    // clears before the recorder starts, with the card's maximum record time.
    fun startRecording() {
        val current = detail.value ?: return
        audioController.stop()
        wordController.stop()
        recordMessage.value = ""
        // A failure to start, such as from the recorder, is shown as the record message instead of
        // being thrown.
        runCatching { recorder.start(context, current.uuid, current.maxRecordTimeMilliseconds) }
            .onFailure { error -> recordMessage.value = error.message.orEmpty() }
    }
    // If the permission is granted, recording starts at once. If it is refused, the dialog that
    // links to the app's system settings opens instead.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else showPermissionDialog.value = true
    }

    // Rebuilt only when the voice folder changes. It holds the state objects themselves, so later
    // changes to the settings still reach it.
    val onTokenTap = remember(voiceFolder) {
        PlaySingleWordAction(recorder, wordController, voiceFolder, recordMessage, settings, noticeTitle, noticeMessage)
    }
    val onVocabularyTap = remember(onOpenProductPath) { vocabularyHandler(onOpenProductPath, noticeTitle, noticeMessage) }
    val onReportTap = remember(onOpenExternalUrl) { submissionReportHandler(onOpenExternalUrl) }
    // The membership page is a fixed product path.
    val onOpenVip = { onOpenProductPath("/profile/vip") }
    // Word playback stops before the submission toggles on the shared controller. The submission's
    // uuid lets the list mark the playing row through activeSubmissionUuid.
    val onSubmissionPlaybackTap: (CheckinUserSubmission) -> Unit = { submission ->
        wordController.stop()
        audioController.toggle(
            source = CheckinPlaybackSource.Submission,
            rawUrl = submission.sound,
            durationHintMilliseconds = submission.durationMilliseconds,
            submissionUuid = submission.uuid
        )
    }
    // The like runs in the screen's coroutine scope, so it outlives the tap but is cancelled when
    // the screen leaves composition.
    val onSubmissionLikeTap: (CheckinUserSubmission) -> Unit = { submission ->
        scope.launch {
            toggleSubmissionLikeAction(
                submission, service, session, loginAlertMessage, showLoginAlert,
                pendingLikeSubmissionUuid, userSubmissions, noticeTitle, noticeMessage
            )
        }
    }
    // This only records which submission to delete. The confirmation dialog further down sends the
    // request.
    val onSubmissionDeleteTap: (CheckinUserSubmission) -> Unit = { submissionPendingDelete.value = it }
    // Recomputed from the controller's current source on each composition. A submission row shows
    // as playing only while submissions are the active source.
    val isSubmissionSource = audioController.source == CheckinPlaybackSource.Submission
    val currentTokenId = wordController.currentTokenId

    // A local composable, so both layouts share one set of dock callbacks. wide selects 20 dp
    // corners and labelled actions; narrow selects a flush dock with a top divider.
    @Composable
    fun Dock(current: CheckinDetail, modifier: Modifier, wide: Boolean) {
        CheckinDetailDock(
            detail = current,
            showRecordPanel = showRecordPanel.value,
            recorder = recorder,
            isSubmitting = isSubmitting.value,
            recordMessage = recordMessage.value,
            recordTitle = AppStrings.get(
                if (submittedCheckinUuid.value.isBlank()) R.string.checkin_record_open else R.string.checkin_record_again
            ),
            isFavorite = favoriteState.value.isFavorite,
            isFavoriteLoading = isFavoriteLoading.value,
            audioController = audioController,
            isWordSequencePlaying = wordController.isSequencePlaying,
            onCloseRecordTap = {
                recorder.discard()
                if (audioController.source == CheckinPlaybackSource.Recording) audioController.stop()
                recordMessage.value = ""
                showRecordPanel.value = false
            },
            onRecordTap = {
                if (recorder.isRecording) {
                    // A tap while recording stops the take. A failure from stop becomes the record
                    // message instead of crashing.
                    runCatching { recorder.stop() }.onFailure { error -> recordMessage.value = error.message.orEmpty() }
                } else if (
                    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // With the microphone permission already granted, recording starts
                    // immediately.
                    startRecording()
                } else {
                    // Without the permission, both players stop before the system prompt appears.
                    // Recording then starts from the launcher callback only if the permission is
                    // granted.
                    audioController.stop()
                    wordController.stop()
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            },
            onRecordPlaybackTap = {
                audioController.toggle(
                    source = CheckinPlaybackSource.Recording,
                    rawUrl = recorder.filePath,
                    durationHintMilliseconds = recorder.durationMilliseconds.toInt()
                )
            },
            onSubmitTap = {
                val activeSession = validSession
                if (activeSession == null) {
                    // Submitting needs a valid session. A guest gets the login alert, and the
                    // finished take stays in the recorder.
                    askToLogin()
                } else {
                    // Only playback of the take itself stops before the upload; card or submission
                    // audio keeps playing.
                    if (audioController.source == CheckinPlaybackSource.Recording) audioController.stop()
                    scope.launch {
                        // The submit action receives the detail state object rather than the card,
                        // so it reads whichever card is shown when it runs.
                        submitCheckinAction(
                            recorder, submitService, detail, activeSession, loginAlertMessage,
                            showLoginAlert, isSubmitting, recordMessage, submittedCheckinUuid,
                            allowDeleteSubmission, showRecordPanel, service, nextUserSubmissionsPage,
                            isLoadingUserSubmissions, userSubmissionsError, isLoadingMoreUserSubmissions,
                            userSubmissionsHasNext, userSubmissions, isGuest, noticeTitle, noticeMessage
                        )
                    }
                }
            },
            onOpenRecordPanelTap = {
                if (validSession == null) askToLogin() else showRecordPanel.value = true
            },
            onHistoryTap = { onOpenProductPath("/checkin/list") },
            onFavoriteTap = {
                val activeSession = validSession
                if (activeSession == null) {
                    // Favouriting also needs a valid session. Without one, the login alert appears
                    // and no request is made.
                    askToLogin()
                } else {
                    scope.launch {
                        toggleFavoriteAction(
                            current, service, isFavoriteLoading, activeSession, loginAlertMessage,
                            showLoginAlert, favoriteState, noticeTitle, noticeMessage
                        )
                    }
                }
            },
            onOriginalTap = {
                wordController.stop()
                audioController.toggle(
                    source = CheckinPlaybackSource.Original,
                    rawUrl = current.sound,
                    repeatCount = settings.value.sentenceRepeatCount,
                    nowPlayingTitle = current.displayTitle,
                    nowPlayingSubtitle = current.date
                )
            },
            onSlowTap = {
                wordController.stop()
                audioController.toggle(
                    source = CheckinPlaybackSource.Slow,
                    rawUrl = current.slowSound,
                    repeatCount = settings.value.sentenceRepeatCount,
                    nowPlayingTitle = current.displayTitle,
                    nowPlayingSubtitle = current.date
                )
            },
            onWordSequenceTap = {
                if (wordController.isSequencePlaying) {
                    // The sequence button works as a toggle: a tap during sequence playback stops
                    // it.
                    wordController.stop()
                } else {
                    // Otherwise card audio stops, and every token of every line plays in order,
                    // using the settings' repeat count and interval.
                    audioController.stop()
                    wordController.playSequence(
                        tokens = rubyLines.value.flatMap { it.tokens },
                        voiceFolder = voiceFolder,
                        repeatCount = settings.value.sentenceRepeatCount,
                        intervalMillis = settings.value.wordPlaybackIntervalMillis,
                        nowPlayingTitle = current.displayTitle,
                        nowPlayingDate = current.date
                    )
                }
            },
            onVideoTap = {
                onOpenProductPath("/video/detail?uuid=${Uri.encode(current.mediaEpisodeUuid)}")
            },
            onSettingsTap = { showSettings.value = true },
            onSeek = audioController::seekTo,
            modifier = modifier,
            shape = if (wide) RoundedCornerShape(20.dp) else RoundedCornerShape(0.dp),
            showUtilityActionLabels = wide,
            showTopSeparationShadow = !wide
        )
    }

    // Until the card loads, the bar shows a fixed fallback title.
    val title = detail.value?.displayTitle ?: AppStrings.get(R.string.media_c75c75c8bc32)
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(title) },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = {
                    // A card with its reading can be added to a listening playlist, its slow reading too
                    // where the card allows it.
                    detail.value?.takeIf { it.sound.isNotBlank() }?.let {
                        // The playlist button appears only for a card with a reading. The slow
                        // variant is offered only when the card allows it and has slow audio.
                        ListeningPlaylistPickerButton(
                            session = session,
                            target = ListeningTarget.checkin(it.uuid, ListeningTrackVariant.Original),
                            allowsSlowVariant = it.canAddSlowToListening && it.slowSound.isNotBlank()
                        )
                    }
                    TextButton(onClick = { onOpenProductPath("/checkin/my") }, content = buttonTextA)
                }
            )
        },
        containerColor = checkinPageBackground,
        contentWindowInsets = CheckinScaffoldContentWindowInsets
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) { adaptiveInfo ->
            val current = detail.value
            // showsContent is false for members-only cards, which never get the expanded layout or
            // a dock.
            val showsContent = current != null && !current.needVip
            // The expanded layout needs room for a supporting pane and a loaded card. Every other
            // case, including loading, error and the gate, goes to the compact column.
            if (adaptiveInfo.supportsSupportingPane && current != null && showsContent) {
                CheckinExpandedDetailLayout(
                    adaptiveInfo = adaptiveInfo,
                    detail = current,
                    settings = settings.value,
                    rubyLines = rubyLines.value,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    currentTokenId = currentTokenId,
                    userSubmissions = userSubmissions.value,
                    isLoadingUserSubmissions = isLoadingUserSubmissions.value,
                    isLoadingMoreUserSubmissions = isLoadingMoreUserSubmissions.value,
                    userSubmissionsHasNext = userSubmissionsHasNext.value,
                    isGuestUserSubmissions = isGuest.value,
                    userSubmissionsError = userSubmissionsError.value,
                    activeSubmissionUuid = audioController.activeSubmissionUuid,
                    isActiveSubmissionPlaying = isSubmissionSource && audioController.isPlaying,
                    positionMilliseconds = audioController.positionMilliseconds,
                    durationMilliseconds = audioController.durationMilliseconds,
                    deletingSubmissionUuid = deletingSubmissionUuid.value,
                    pendingLikeSubmissionUuid = pendingLikeSubmissionUuid.value,
                    allowDeleteSubmission = allowDeleteSubmission.value,
                    onTokenTap = onTokenTap,
                    onVocabularyTap = onVocabularyTap,
                    onRetryUserSubmissions = {
                        scope.launch {
                            // current here is the card captured when this layout was composed. The
                            // retry therefore targets that card.
                            loadExpandedSubmissions(
                                current, service, session, nextUserSubmissionsPage, isLoadingUserSubmissions,
                                userSubmissionsError, isLoadingMoreUserSubmissions, userSubmissionsHasNext,
                                userSubmissions, submittedCheckinUuid, allowDeleteSubmission, isGuest
                            )
                        }
                    },
                    onLoadMoreUserSubmissions = {
                        if (isGuest.value && validSession == null) {
                            // A guest without a valid session must log in before more readings are
                            // loaded.
                            askToLogin()
                        } else {
                            scope.launch {
                                reloadExpandedSubmissions(
                                    current, service, session, nextUserSubmissionsPage, isLoadingUserSubmissions,
                                    userSubmissionsError, isLoadingMoreUserSubmissions, userSubmissionsHasNext,
                                    userSubmissions, submittedCheckinUuid, allowDeleteSubmission, isGuest
                                )
                            }
                        }
                    },
                    onSubmissionPlaybackTap = onSubmissionPlaybackTap,
                    onSubmissionLikeTap = onSubmissionLikeTap,
                    onSubmissionDeleteTap = onSubmissionDeleteTap,
                    onSubmissionReportTap = onReportTap,
                    dock = { modifier -> Dock(current, modifier, wide = true) }
                )
            } else {
                // The content box takes all height left above the dock through weight(1f). The
                // dock keeps its natural height.
                Column(modifier = Modifier.fillMaxSize()) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    ) {
                        CheckinCompactDetailContent(
                            currentDetail = current,
                            shouldShowLoading = isLoading.value,
                            isRenderGateOpen = isRenderGateOpen.value,
                            errorMessage = errorMessage.value,
                            settings = settings.value,
                            rubyLines = rubyLines.value,
                            displayStyle = displayStyle,
                            pinyinScheme = pinyinScheme,
                            currentTokenId = currentTokenId,
                            userSubmissions = userSubmissions.value,
                            isLoadingUserSubmissions = isLoadingUserSubmissions.value,
                            isLoadingMoreUserSubmissions = isLoadingMoreUserSubmissions.value,
                            userSubmissionsHasNext = userSubmissionsHasNext.value,
                            isGuestUserSubmissions = isGuest.value,
                            userSubmissionsError = userSubmissionsError.value,
                            activeSubmissionUuid = audioController.activeSubmissionUuid,
                            isActiveSubmissionPlaying = isSubmissionSource && audioController.isPlaying,
                            positionMilliseconds = audioController.positionMilliseconds,
                            durationMilliseconds = audioController.durationMilliseconds,
                            deletingSubmissionUuid = deletingSubmissionUuid.value,
                            pendingLikeSubmissionUuid = pendingLikeSubmissionUuid.value,
                            allowDeleteSubmission = allowDeleteSubmission.value,
                            onOpenVip = onOpenVip,
                            onRetryDetail = { retryCount.intValue += 1 },
                            onTokenTap = onTokenTap,
                            onVocabularyTap = onVocabularyTap,
                            onRetryUserSubmissions = {
                                val shown = detail.value ?: return@CheckinCompactDetailContent
                                scope.launch {
                                    // The retry reads the card from state at tap time and returns
                                    // early when none is shown. The loader instance is invoked in
                                    // the launched coroutine's scope.
                                    CheckinUserSubmissionsLoader(
                                        shown, service, session, nextUserSubmissionsPage, isLoadingUserSubmissions,
                                        userSubmissionsError, isLoadingMoreUserSubmissions, userSubmissionsHasNext,
                                        userSubmissions, submittedCheckinUuid, allowDeleteSubmission, isGuest
                                    )(this)
                                }
                            },
                            onLoadMoreUserSubmissions = {
                                val shown = detail.value
                                if (isGuest.value && validSession == null) {
                                    // The same guest rule applies here: loading more readings
                                    // first asks a guest without a valid session to log in.
                                    askToLogin()
                                } else if (shown != null) {
                                    scope.launch {
                                        // This runs only when a card is shown at tap time.
                                        loadDetailSubmissions(
                                            shown, service, session, nextUserSubmissionsPage, isLoadingUserSubmissions,
                                            userSubmissionsError, isLoadingMoreUserSubmissions, userSubmissionsHasNext,
                                            userSubmissions, submittedCheckinUuid, allowDeleteSubmission, isGuest
                                        )
                                    }
                                }
                            },
                            onSubmissionPlaybackTap = onSubmissionPlaybackTap,
                            onSubmissionLikeTap = onSubmissionLikeTap,
                            onSubmissionDeleteTap = onSubmissionDeleteTap,
                            onSubmissionReportTap = onReportTap
                        )
                    }
                    // The narrow dock appears only when content is shown, so the loading, error
                    // and gate states have no dock.
                    if (current != null && showsContent) {
                        Dock(current, Modifier.fillMaxWidth(), wide = false)
                    }
                }
            }
        }
    }

    // Each change is put into state first, so the page updates at once, and then saved to the
    // store, so it persists.
    if (showSettings.value) {
        CheckinSettingsSheet(
            settings = settings.value,
            onSettingsChange = { next ->
                settings.value = next
                settingsStore.saveDetailSettings(next)
            },
            onDismiss = { showSettings.value = false }
        )
    }

    // Confirming hides the alert before calling onRequireLogin. Dismissing only hides it, and any
    // state set before the alert is kept.
    if (showLoginAlert.value) {
        AlertDialog(
            onDismissRequest = { showLoginAlert.value = false },
            title = textA,
            text = { Text(loginAlertMessage.value) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLoginAlert.value = false
                        onRequireLogin()
                    },
                    content = buttonTextB
                )
            },
            dismissButton = { TextButton(onClick = { showLoginAlert.value = false }, content = buttonTextC) }
        )
    }

    // The notice shows whenever its message is not blank, and the title is optional. Dismissing
    // clears both values, so the next notice starts empty.
    if (noticeMessage.value.isNotBlank()) {
        val dismissNotice = {
            noticeTitle.value = ""
            noticeMessage.value = ""
        }
        AlertDialog(
            onDismissRequest = dismissNotice,
            title = noticeTitle.value.takeIf { it.isNotBlank() }?.let { title -> { Text(title) } },
            text = { Text(noticeMessage.value) },
            confirmButton = { TextButton(onClick = dismissNotice, content = buttonTextD) }
        )
    }

    // Confirming opens this app's system details page in a new task, where the microphone
    // permission can be changed.
    if (showPermissionDialog.value) {
        AlertDialog(
            onDismissRequest = { showPermissionDialog.value = false },
            title = textB,
            text = textC,
            confirmButton = {
                TextButton(
                    onClick = {
                        showPermissionDialog.value = false
                        context.startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    },
                    content = buttonTextE
                )
            },
            dismissButton = { TextButton(onClick = { showPermissionDialog.value = false }, content = buttonTextF) }
        )
    }

    // The dialog lives as long as a submission is pending deletion. Confirming clears it first, so
    // the dialog closes, and checks the session again at that moment before sending the delete.
    submissionPendingDelete.value?.let { submission ->
        AlertDialog(
            onDismissRequest = { submissionPendingDelete.value = null },
            title = textD,
            text = textE,
            confirmButton = {
                TextButton(
                    onClick = {
                        submissionPendingDelete.value = null
                        val activeSession = validSession
                        if (activeSession == null) {
                            askToLogin()
                        } else {
                            scope.launch {
                                deleteSubmissionAction(
                                    submission, service, activeSession, loginAlertMessage, showLoginAlert,
                                    deletingSubmissionUuid, submittedCheckinUuid, allowDeleteSubmission, detail,
                                    nextUserSubmissionsPage, isLoadingUserSubmissions, userSubmissionsError,
                                    isLoadingMoreUserSubmissions, userSubmissionsHasNext, userSubmissions, isGuest,
                                    noticeTitle, noticeMessage
                                )
                            }
                        }
                    },
                    content = buttonTextG
                )
            },
            dismissButton = { TextButton(onClick = { submissionPendingDelete.value = null }, content = buttonTextH) }
        )
    }
}

/**
 * Loads the card for [detailTaskKey] unless that task already ran or is running: from the memory
 * cache when it holds the card, else from the server. A result is dropped when a newer request or
 * another task has started meanwhile. A new resource (another card, script or viewer) first stops
 * playback and recording and clears the previous card's readings; [resetDetailScroll] also clears
 * the shown card, so the page starts again from its top. Once shown, the favourite state and the
 * first page of readings load, and the card auto-plays once when asked to.
 */
internal suspend fun loadDetailIfNeeded(
    detailTaskKey: String,
    loadedDetailTaskKey: MutableState<String>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    loadingDetailTaskKey: MutableState<String>,
    detailResourceKey: String,
    service: CheckinService,
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    contentScriptMode: ContentScriptMode,
    autoplaysOriginal: Boolean,
    audioController: CheckinAudioPlaybackController,
    detailRequestSerial: MutableIntState,
    loadedResourceKey: MutableState<String>,
    detail: MutableState<CheckinDetail?>,
    recorder: CheckinRecorderController,
    isGuest: MutableState<Boolean>,
    showRecordPanel: MutableState<Boolean>,
    recordMessage: MutableState<String>,
    submittedCheckinUuid: MutableState<String>,
    allowDeleteSubmission: MutableState<Boolean>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    nextUserSubmissionsPage: MutableIntState,
    userSubmissionsHasNext: MutableState<Boolean>,
    userSubmissionsError: MutableState<String>,
    favoriteState: MutableState<CheckinFavoriteState>,
    isFavoriteLoading: MutableState<Boolean>,
    latestDetailTaskKey: State<String>,
    wordController: CheckinWordPlaybackController,
    displayedContentScript: MutableState<ContentScriptMode>,
    rubyLines: MutableState<List<CheckinRubyLine>>,
    isLoadingUserSubmissions: MutableState<Boolean>,
    isLoadingMoreUserSubmissions: MutableState<Boolean>,
    hasHandledAutoplay: MutableState<Boolean>,
    settings: MutableState<CheckinDetailSettings>,
    resetDetailScroll: Boolean
) {
    // A task that already finished, with a card or an error, or one that is still in flight, is
    // skipped. Recomposition or a restarted effect therefore does not fetch again.
    if (loadedDetailTaskKey.value == detailTaskKey || loadingDetailTaskKey.value == detailTaskKey) return
    // The reset runs only when the resource differs from the one last shown. A retry of the same
    // resource keeps the card, its readings and the favourite state.
    if (loadedResourceKey.value != detailResourceKey) {
        audioController.stop()
        wordController.stop()
        recorder.discard()
        showRecordPanel.value = false
        recordMessage.value = ""
        submittedCheckinUuid.value = ""
        allowDeleteSubmission.value = false
        userSubmissions.value = emptyList()
        nextUserSubmissionsPage.intValue = 1
        userSubmissionsHasNext.value = false
        userSubmissionsError.value = ""
        favoriteState.value = CheckinFavoriteState()
        // Without resetDetailScroll, the previous card stays on screen until the new one replaces
        // it.
        if (resetDetailScroll) {
            detail.value = null
            rubyLines.value = emptyList()
        }
    }
    // For example, load A takes serial 3 and then load B takes serial 4. When A returns,
    // isCurrent() sees 4 and drops A's result.
    detailRequestSerial.intValue += 1
    val serial = detailRequestSerial.intValue
    // The key check also invalidates a load whose task key has changed, even before any new
    // request bumps the serial.
    fun isCurrent() = detailRequestSerial.intValue == serial && latestDetailTaskKey.value == detailTaskKey
    // Marks this task as in flight, which the guard at the top of the function reads.
    loadingDetailTaskKey.value = detailTaskKey
    errorMessage.value = ""
    val loaded = try {
        // The memory cache is tried first. The spinner turns on only when a network fetch is
        // needed, so a cached card appears without it.
        service.cachedDetail(session, uuid, accessToken, contentScriptMode) ?: run {
            isLoading.value = true
            service.fetchDetail(session, uuid, accessToken, contentScriptMode)
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown, so the effect can stop without reporting an error.
        throw error
    } catch (error: Exception) {
        // An error counts as finished only for the current task. The guard then blocks repeats
        // until a retry changes the key.
        if (isCurrent()) {
            errorMessage.value = error.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_82528ad57f07))
            loadedDetailTaskKey.value = detailTaskKey
        }
        null
    } finally {
        // Only the task that still owns the loading marker clears it and the spinner. A newer task
        // that took over keeps both.
        if (loadingDetailTaskKey.value == detailTaskKey) {
            loadingDetailTaskKey.value = ""
            isLoading.value = false
        }
    }
    // A failed or superseded load leaves the shown state untouched.
    if (loaded == null || !isCurrent()) return
    detail.value = loaded
    rubyLines.value = loaded.rubyLines
    // Records which script the shown text is in.
    displayedContentScript.value = contentScriptMode
    isGuest.value = loaded.isGuest
    loadedResourceKey.value = detailResourceKey
    loadedDetailTaskKey.value = detailTaskKey
    // Members-only cards stop here, with no autoplay, favourite state or readings.
    if (loaded.needVip) return
    // Autoplay starts the original reading once, with the repeat count from the current settings.
    if (autoplaysOriginal && !hasHandledAutoplay.value) {
        hasHandledAutoplay.value = true
        audioController.toggle(
            source = CheckinPlaybackSource.Original,
            rawUrl = loaded.sound,
            repeatCount = settings.value.sentenceRepeatCount,
            nowPlayingTitle = loaded.displayTitle,
            nowPlayingSubtitle = loaded.date
        )
    }
    // The favourite state is fetched only for a valid session. A guest's star stays at its reset
    // value.
    session?.takeIf { it.isValid }?.let { activeSession ->
        isFavoriteLoading.value = true
        try {
            favoriteState.value = service.fetchFavoriteState(activeSession, loaded.uuid)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Without a known state the star stays off; a tap then tries to add the favourite.
        } finally {
            isFavoriteLoading.value = false
        }
    }
    // The first page of readings loads even for guests, because the raw session is passed through.
    loadUserSubmissions(
        service, session, nextUserSubmissionsPage, isLoadingUserSubmissions, userSubmissionsError,
        isLoadingMoreUserSubmissions, userSubmissionsHasNext, userSubmissions, submittedCheckinUuid,
        allowDeleteSubmission, isGuest, checkinUuid = loaded.uuid, reset = true
    )
}

/**
 * Loads the first page of the card's readings ([reset]) or the next one; no page is requested
 * while the first one is loading. The list tells whether the viewer has already submitted, and
 * whether deleting one's own reading is allowed.
 */
internal suspend fun loadUserSubmissions(
    service: CheckinService,
    session: AuthSession?,
    nextUserSubmissionsPage: MutableIntState,
    isLoadingUserSubmissions: MutableState<Boolean>,
    userSubmissionsError: MutableState<String>,
    isLoadingMoreUserSubmissions: MutableState<Boolean>,
    userSubmissionsHasNext: MutableState<Boolean>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    submittedCheckinUuid: MutableState<String>,
    allowDeleteSubmission: MutableState<Boolean>,
    isGuest: MutableState<Boolean>,
    checkinUuid: String,
    reset: Boolean
) {
    // A blank card uuid, or a first-page load already in flight, blocks every request, whether
    // reset or next page.
    if (checkinUuid.isBlank() || isLoadingUserSubmissions.value) return
    // A next-page load in flight blocks only further next pages; a reset can still start.
    if (!reset && isLoadingMoreUserSubmissions.value) return
    val page = if (reset) 1 else nextUserSubmissionsPage.intValue
    // Each kind of load sets and clears its own flag, so the list can show a full spinner or a row
    // spinner.
    val loadingState = if (reset) isLoadingUserSubmissions else isLoadingMoreUserSubmissions
    loadingState.value = true
    userSubmissionsError.value = ""
    try {
        val result = service.fetchUserSubmissions(session, checkinUuid, page, CheckinUserSubmissionPageSize)
        // A reset replaces the list. A next page is appended without uuids already present, so a
        // row returned on two pages shows once. For example, a,b plus page a page returning b,c
        // gives a,b,c.
        userSubmissions.value = if (reset) {
            result.items
        } else {
            val existing = userSubmissions.value.mapTo(mutableSetOf()) { it.uuid }
            userSubmissions.value + result.items.filter { it.uuid !in existing }
        }
        // The page advances from the page actually requested. For example, a reset fetches page 1
        // and sets the next page to 2.
        nextUserSubmissionsPage.intValue = page + 1
        userSubmissionsHasNext.value = result.hasNext
        isGuest.value = result.isGuest
        allowDeleteSubmission.value = result.allowDelete
        // A reset always takes the server's submission uuid, even a blank one, which clears an old
        // value. A later page changes it only when it names a submission.
        if (reset || result.submissionUuid.isNotBlank()) {
            submittedCheckinUuid.value = result.submissionUuid
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // On error the list stays as it was, and a message is shown. The page counter does not
        // advance.
        userSubmissionsError.value = error.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_d66f7900bfd4))
    } finally {
        // Clears only the flag this call set.
        loadingState.value = false
    }
}

/**
 * Uploads the finished take and registers it for the shown card; on success the recorder is
 * cleared, the panel closes and the readings reload, so the new reading shows in the list.
 */
internal suspend fun submitCheckin(
    recorder: CheckinRecorderController,
    submitService: CheckinSubmitService,
    detail: MutableState<CheckinDetail?>,
    session: AuthSession,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    isSubmitting: MutableState<Boolean>,
    recordMessage: MutableState<String>,
    submittedCheckinUuid: MutableState<String>,
    allowDeleteSubmission: MutableState<Boolean>,
    showRecordPanel: MutableState<Boolean>,
    service: CheckinService,
    nextUserSubmissionsPage: MutableIntState,
    isLoadingUserSubmissions: MutableState<Boolean>,
    userSubmissionsError: MutableState<String>,
    isLoadingMoreUserSubmissions: MutableState<Boolean>,
    userSubmissionsHasNext: MutableState<Boolean>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    isGuest: MutableState<Boolean>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>
) {
    val current = detail.value ?: return
    // The call is refused while another submit runs, while the recorder is still recording, or
    // when there is no take file.
    if (isSubmitting.value || recorder.isRecording || recorder.filePath.isBlank()) return
    isSubmitting.value = true
    recordMessage.value = ""
    try {
        // The duration is sent as an Int of milliseconds from the recorder's own value.
        val result = submitService.submit(
            session = session,
            checkinId = current.uuid,
            filePath = recorder.filePath,
            durationMilliseconds = recorder.durationMilliseconds.toInt()
        )
        // The new uuid is stored at once, so the record button switches to its record-again title
        // before the list reloads.
        submittedCheckinUuid.value = result.uuid
        recorder.discard()
        showRecordPanel.value = false
        noticeTitle.value = ""
        noticeMessage.value = AppStrings.get(R.string.checkin_submit_success)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // A 401 asks for login. Any other error shows in the record panel, which stays open with
        // the take kept for another attempt.
        handleSessionError(error, loginAlertMessage, showLoginAlert) {
            recordMessage.value = error.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_4ec6663285f8))
        }
        // Returning skips the reload, but the finally block still clears isSubmitting.
        return
    } finally {
        isSubmitting.value = false
    }
    // The reload runs only after isSubmitting is cleared, and it fetches page 1 so the new reading
    // appears.
    loadUserSubmissions(
        service, session, nextUserSubmissionsPage, isLoadingUserSubmissions, userSubmissionsError,
        isLoadingMoreUserSubmissions, userSubmissionsHasNext, userSubmissions, submittedCheckinUuid,
        allowDeleteSubmission, isGuest, checkinUuid = current.uuid, reset = true
    )
}

/** Deletes one of the viewer's readings, then reloads the list from its first page. */
internal suspend fun deleteSubmission(
    service: CheckinService,
    session: AuthSession,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    deletingSubmissionUuid: MutableState<String>,
    submittedCheckinUuid: MutableState<String>,
    allowDeleteSubmission: MutableState<Boolean>,
    detail: MutableState<CheckinDetail?>,
    nextUserSubmissionsPage: MutableIntState,
    isLoadingUserSubmissions: MutableState<Boolean>,
    userSubmissionsError: MutableState<String>,
    isLoadingMoreUserSubmissions: MutableState<Boolean>,
    userSubmissionsHasNext: MutableState<Boolean>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    isGuest: MutableState<Boolean>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    submissionUuid: String
) {
    // Only one delete runs at a time across all rows. A second confirm while one is pending is
    // ignored.
    if (deletingSubmissionUuid.value.isNotBlank()) return
    deletingSubmissionUuid.value = submissionUuid
    try {
        service.deleteSubmission(session, submissionUuid)
        // The row is removed locally as soon as the server accepts. If it was the viewer's own
        // submission, the remembered uuid is cleared too.
        userSubmissions.value = userSubmissions.value.filterNot { it.uuid == submissionUuid }
        if (submittedCheckinUuid.value == submissionUuid) submittedCheckinUuid.value = ""
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // On failure the row stays in the list, and the error appears as a notice unless it is a
        // 401.
        handleSessionError(error, loginAlertMessage, showLoginAlert) {
            noticeTitle.value = ""
            noticeMessage.value = error.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_1e9d29a8ed15))
        }
        return
    } finally {
        deletingSubmissionUuid.value = ""
    }
    // If the card is no longer shown, the local removal stands and no reload happens.
    val current = detail.value ?: return
    loadUserSubmissions(
        service, session, nextUserSubmissionsPage, isLoadingUserSubmissions, userSubmissionsError,
        isLoadingMoreUserSubmissions, userSubmissionsHasNext, userSubmissions, submittedCheckinUuid,
        allowDeleteSubmission, isGuest, checkinUuid = current.uuid, reset = true
    )
}

/** Adds the card to the viewer's favourites, or removes it. */
internal suspend fun toggleFavorite(
    service: CheckinService,
    isFavoriteLoading: MutableState<Boolean>,
    session: AuthSession,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    favoriteState: MutableState<CheckinFavoriteState>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    uuid: String
) {
    // One favourite request at a time.
    if (isFavoriteLoading.value) return
    // The state before the tap is kept so the failure path can pick one of two fallback messages
    // from before.isFavorite.
    val before = favoriteState.value
    isFavoriteLoading.value = true
    try {
        // The state becomes whatever the service returns for the toggle. On failure it is never
        // written, so it stays as before.
        favoriteState.value = service.toggleFavorite(session, uuid, before)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        handleSessionError(error, loginAlertMessage, showLoginAlert) {
            noticeTitle.value = ""
            noticeMessage.value = error.apiUserVisibleErrorMessage(
                AppStrings.get(if (before.isFavorite) R.string.media_88039229d95a else R.string.media_ae6027e088a6)
            )
        }
    } finally {
        isFavoriteLoading.value = false
    }
}

/**
 * Likes a reading, or takes the like back: the list shows the change at once and returns to its
 * previous state when the server refuses. Guests are asked to log in first.
 */
internal suspend fun toggleSubmissionLike(
    service: CheckinService,
    session: AuthSession?,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    pendingLikeSubmissionUuid: MutableState<String>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    submission: CheckinUserSubmission
) {
    // Unlike the other actions, this one checks the session itself and shows the login alert
    // directly.
    val activeSession = session?.takeIf { it.isValid }
    if (activeSession == null) {
        loginAlertMessage.value = AppStrings.get(R.string.checkin_login_required_message)
        showLoginAlert.value = true
        return
    }
    // Only one like can be pending across all rows. Taps on any reading are ignored until it
    // settles.
    if (pendingLikeSubmissionUuid.value.isNotBlank()) return
    // The mutation is built from the row as tapped, so the optimistic change and the rollback both
    // start from that state.
    val mutation = CheckinLikeMutation.fromSubmission(submission)
    pendingLikeSubmissionUuid.value = submission.uuid
    // The list changes before the request, so the like shows at once.
    userSubmissions.value = mutation.applyingOptimistically(userSubmissions.value)
    try {
        service.updateLike(activeSession, mutation)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // The rollback runs before any message, so the list is back to its earlier state when the
        // notice or login alert appears.
        userSubmissions.value = mutation.rollingBack(userSubmissions.value)
        handleSessionError(error, loginAlertMessage, showLoginAlert) {
            // The mutation's failure title serves both as the notice title and as the fallback
            // message text.
            noticeTitle.value = mutation.failureTitle
            noticeMessage.value = error.apiUserVisibleErrorMessage(mutation.failureTitle)
        }
    } finally {
        pendingLikeSubmissionUuid.value = ""
    }
}

/** Opens the report page for a reading, naming the reading it is about. */
internal fun reportSubmission(onOpenExternalUrl: (String) -> Unit, submission: CheckinUserSubmission) {
    // Both ids are URL-encoded as UTF-8 form values, so characters such as & or spaces cannot
    // break the query string.
    val encode = { value: String -> URLEncoder.encode(value, Charsets.UTF_8.name()) }
    onOpenExternalUrl(
        "${AppConfig.contactUrl}?scene=checkin_report&userCheckinId=${encode(submission.uuid)}&openid=${encode(submission.openid)}"
    )
}

/** Opens the word's vocabulary page; a word the server gave no entry for gets a notice instead. */
internal fun openVocabulary(
    onOpenProductPath: (String) -> Unit,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    vocabulary: CheckinVocabulary
) {
    // A vocabulary with a blank uuid has no page. A notice titled with the word appears instead.
    if (vocabulary.uuid.isBlank()) {
        noticeTitle.value = vocabulary.name
        noticeMessage.value = AppStrings.get(R.string.checkin_vocabulary_unavailable)
        return
    }
    // The route is built from both the uuid and the name, and its product path is opened.
    onOpenProductPath(AppRoutes.vocabularyDetailRoute(vocabulary.uuid, vocabulary.name).productPath)
}

/**
 * Plays one word as many times as the settings ask. A take being recorded is finished first, so
 * the word is not recorded over it.
 */
internal fun playSingleWord(
    recorder: CheckinRecorderController,
    wordController: CheckinWordPlaybackController,
    voiceFolder: String,
    recordMessage: MutableState<String>,
    settings: MutableState<CheckinDetailSettings>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    token: CheckinRubyToken
) {
    // A failure to stop the take goes to the record message, and the word still plays.
    if (recorder.isRecording) {
        runCatching { recorder.stop() }.onFailure { error -> recordMessage.value = error.message.orEmpty() }
    }
    // When playback does not start and the controller reports an error, a notice titled with the
    // token's text shows it. If it does not start and there is no message, nothing is shown.
    val started = wordController.playSingle(
        token = token,
        voiceFolder = voiceFolder,
        repeatCount = settings.value.singleWordRepeatCount,
        intervalMillis = settings.value.wordPlaybackIntervalMillis
    )
    if (!started && wordController.errorMessage.isNotBlank()) {
        noticeTitle.value = token.text
        noticeMessage.value = wordController.errorMessage
    }
}

/**
 * A refused session (HTTP 401) asks the viewer to log in again; any other error goes to
 * [otherwise].
 */
private inline fun handleSessionError(
    error: Exception,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    otherwise: () -> Unit
) {
    // Only an ApiHttpException with status 401 counts as a refused session. Every other exception,
    // including other HTTP codes, goes to otherwise.
    if (error is ApiHttpException && error.statusCode == 401) {
        loginAlertMessage.value = AppStrings.get(R.string.checkin_login_required_message)
        showLoginAlert.value = true
    } else {
        otherwise()
    }
}
