/*
 * Loads one audio content item, shows its shadowing paragraphs as swipeable cards, and lets the
 * user play each paragraph's original audio range, record their own attempt and replay it. All
 * screen state is held in remembered Compose variables. The local functions coordinate three
 * controllers (original audio, recording and single-word audio) so that starting one activity
 * stops the others. One effect, keyed on the content identity and `retryToken`, loads the detail,
 * the preferences and the stored recordings. Two pager effects keep `selectedParagraphIndex` in
 * step with the current page and schedule a delayed auto-play once a page settles. The controllers
 * are released on dispose, and every error reaches the user through one shared title and message
 * pair shown as a dialog.
 */
package top.solriza.yyp.features.audio

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.yypReadableWidth

/**
 * Wait after a card settles before auto-play starts; the launched job checks the settled page
 * again once this wait ends.
 */
private const val AutoPlayAfterCardChangeDelayMilliseconds = 320L

/**
 * Returns null when the paragraph has no playback range, so `playOriginal` returns without doing
 * anything; otherwise it copies the start and end milliseconds unchanged.
 */
fun AudioSubtitleParagraph.shadowingPlaybackRangeOrNull(): AudioContentShadowingPlaybackRange? {
    if (!hasPlaybackRange) return null
    return AudioContentShadowingPlaybackRange(
        startMilliseconds = startMilliseconds,
        endMilliseconds = endMilliseconds,
    )
}

@Composable
fun AudioContentShadowingScreen(
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    onBack: () -> Unit,
    onRequireVip: () -> Unit,
    rubyDisplayStyle: RubyTokenDisplayStyle? = null,
    pinyinScheme: RubyPinyinScheme? = null,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    service: AudioContentService = remember { AudioContentService() },
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val settingsStore = remember(context) { AudioContentSettingsStore(context) }
    val preferencesStore = remember(context) { AudioContentShadowingPreferencesStore(context) }
    // When the caller passes null, the style is read once from the settings store and kept for the
    // life of the composition; the pinyin scheme below works the same way.
    val currentRubyDisplayStyle = rubyDisplayStyle ?: remember { settingsStore.loadRubyDisplayStyle() }
    val currentPinyinScheme = pinyinScheme ?: remember { settingsStore.loadPinyinScheme() }
    // The controller is built with the application context, but it is remembered per composition
    // context, so a new context builds a new controller and the dispose effect releases the old
    // one.
    val originalPlaybackController = remember(context) {
        AudioContentPlaybackController(context.applicationContext)
    }
    val shadowingRecordingController = remember { AudioContentShadowingRecordingController() }
    // A non-blank `permissionNotice` opens the dialog at the end of the screen. It carries every
    // kind of error, not only permission errors, and a blank title falls back to a default string.
    var permissionNotice by remember { mutableStateOf("") }
    var permissionNoticeTitle by remember { mutableStateOf("") }
    val wordPlaybackController = remember(context) {
        // Failures reported by word playback go into the same notice pair as every other error.
        MediaSubtitleWordPlaybackController(context) { message ->
            permissionNoticeTitle = AppStrings.get(R.string.media_891441b45491)
            permissionNotice = message
        }
    }
    var detail by remember { mutableStateOf<AudioContentDetail?>(null) }
    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf("") }
    // Incrementing this from the retry button re-runs the load effect, because it is one of that
    // effect's keys.
    var retryToken by remember { mutableIntStateOf(0) }
    var showSettings by remember { mutableStateOf(false) }
    var preferences by remember { mutableStateOf(AudioContentShadowingPreferences()) }
    // `selectedParagraphIndex` follows the pager's current page even while a swipe is under way,
    // and the controls use it. `lastSettledParagraphIndex` only records pages that have settled,
    // so auto-play fires once per new settled page.
    var selectedParagraphIndex by remember { mutableIntStateOf(0) }
    var lastSettledParagraphIndex by remember { mutableIntStateOf(0) }
    // Key of the paragraph whose original audio was started; it is compared with the selected key
    // so that only that card's button shows as playing.
    var playingOriginalParagraphKey by remember { mutableStateOf<String?>(null) }
    // Recording request kept while the system permission dialog is open, then read and cleared by
    // the launcher callback.
    var pendingRecordingRequest by remember { mutableStateOf<AudioContentShadowingPendingRecording?>(null) }
    // Pending delayed auto-play; almost every user action cancels it through
    // `cancelAutoPlayAfterCardChange`.
    var autoPlayAfterCardChangeJob by remember { mutableStateOf<Job?>(null) }

    // Has no effect when no job is pending. Clearing the reference lets a later check tell that
    // nothing is scheduled.
    fun cancelAutoPlayAfterCardChange() {
        autoPlayAfterCardChangeJob?.cancel()
        autoPlayAfterCardChangeJob = null
    }

    fun stopOriginalPlayback() {
        originalPlaybackController.stop()
        playingOriginalParagraphKey = null
    }

    // Stops every audio source and any pending auto-play. It never calls `stop` or `stopActivity`
    // on the recording controller, so a capture in progress keeps going.
    fun stopPlaybackActivities() {
        cancelAutoPlayAfterCardChange()
        stopOriginalPlayback()
        wordPlaybackController.stop()
        shadowingRecordingController.stopPlayback()
    }

    fun showNotice(title: String, message: String) {
        permissionNoticeTitle = title
        permissionNotice = message
    }

    // All playback is stopped before capture begins, so no screen audio keeps running during the
    // recording. If `start` throws, the exception message, or a fallback string when it has none,
    // is shown as a notice.
    fun startCapture(request: AudioContentShadowingPendingRecording) {
        stopPlaybackActivities()
        runCatching {
            shadowingRecordingController.start(
                context = context.applicationContext,
                contentId = request.contentId,
                paragraphKey = request.paragraphKey,
            )
        }.onFailure { exception ->
            showNotice(
                title = AppStrings.get(R.string.media_de8bbcac8bc4),
                message = exception.message ?: AppStrings.get(R.string.media_f2db458c2c5a),
            )
        }
    }

    // The callback takes the pending request and clears it. If permission was granted and a
    // request exists, capture starts. If it was denied, a notice is shown. If it was granted but
    // no request exists, nothing happens.
    val recordPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        val request = pendingRecordingRequest
        pendingRecordingRequest = null
        if (granted && request != null) {
            startCapture(request)
        } else if (!granted) {
            showNotice(
                title = AppStrings.get(R.string.media_de8bbcac8bc4),
                message = AppStrings.get(R.string.media_7d3e8d489924),
            )
        }
    }

    // Works as a toggle. While a recording runs, any tap stops it and returns, whichever paragraph
    // key is passed. Otherwise it checks the microphone permission and either starts capture at
    // once or asks for the permission first.
    fun requestRecording(contentId: String, paragraphKey: String) {
        cancelAutoPlayAfterCardChange()
        if (shadowingRecordingController.isRecording) {
            runCatching {
                shadowingRecordingController.stop()
            }.onFailure { exception ->
                showNotice(
                    title = AppStrings.get(R.string.media_f7f394689891),
                    message = exception.message ?: AppStrings.get(R.string.media_c6b3d505e584),
                )
            }
            return
        }
        val requestedCaptureInfo = AudioContentShadowingPendingRecording(
            contentId = contentId,
            paragraphKey = paragraphKey,
        )
        val hasRecordPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
        if (!hasRecordPermission) {
            // Playback is stopped before the permission dialog appears, and the request is kept
            // for the launcher callback to resume.
            stopPlaybackActivities()
            pendingRecordingRequest = requestedCaptureInfo
            recordPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            startCapture(requestedCaptureInfo)
        }
    }

    // Takes the index explicitly, so auto-play can pass the settled page while the toggle passes
    // `selectedParagraphIndex`. The key built here must match the one the controls build from the
    // same paragraph and index.
    fun playOriginal(paragraph: AudioSubtitleParagraph, content: AudioContentDetail, index: Int) {
        val playRange = paragraph.shadowingPlaybackRangeOrNull() ?: return
        stopPlaybackActivities()
        val paragraphKey = AudioContentShadowingStorageKey.paragraphKey(paragraph, index)
        playingOriginalParagraphKey = paragraphKey
        // A title resource is passed only when the content title is blank; otherwise 0 is passed
        // together with the real title.
        originalPlaybackController.updateNowPlaying(
            title = content.title,
            titleResourceId = if (content.title.isBlank()) R.string.media_6ced7317ba57 else 0,
            artworkUrl = content.coverUrl,
            subtitleResourceId = R.string.media_2730d44d0516,
        )
        originalPlaybackController.playRange(
            url = content.audioSource,
            durationHintMilliseconds = content.durationMilliseconds,
            startMilliseconds = playRange.startMilliseconds,
            endMilliseconds = playRange.endMilliseconds,
        )
    }

    // Stops playback only when the controller is playing and the playing key matches this
    // paragraph. In every other case it restarts from the start of the range. For example, with
    // paragraph 3 playing, tapping on card 3 stops it, and tapping again plays the range from its
    // start.
    fun toggleOriginalPlayback(paragraph: AudioSubtitleParagraph, content: AudioContentDetail) {
        cancelAutoPlayAfterCardChange()
        val paragraphKey = AudioContentShadowingStorageKey.paragraphKey(paragraph, selectedParagraphIndex)
        if (originalPlaybackController.isPlaying && playingOriginalParagraphKey == paragraphKey) {
            stopOriginalPlayback()
        } else {
            playOriginal(paragraph, content, selectedParagraphIndex)
        }
    }

    // Stops the original audio and word audio, but leaves the recording controller's own playback
    // to `playRecord`, which receives the paragraph key.
    fun toggleShadowingRecordPlayback(paragraphKey: String) {
        cancelAutoPlayAfterCardChange()
        stopOriginalPlayback()
        wordPlaybackController.stop()
        shadowingRecordingController.playRecord(paragraphKey)
    }

    // Word taps are refused while a recording is running, so word audio never plays during
    // capture; a notice explains why.
    fun playWordAudio(word: AudioSubtitleWord) {
        cancelAutoPlayAfterCardChange()
        if (shadowingRecordingController.isRecording) {
            showNotice(
                title = AppStrings.get(R.string.media_fc731efb56c1),
                message = AppStrings.get(R.string.media_ff5dfa6d98ec),
            )
            return
        }
        stopOriginalPlayback()
        shadowingRecordingController.stopPlayback()
        wordPlaybackController.play(
            wordId = word.id,
            rawPinyin = word.primaryPinyin,
        )
    }

    // Reading the locale revision here makes a language change clear any open notice and error
    // text that was built in the previous language.
    val languageRevision = AppStrings.localeRevision
    LaunchedEffect(languageRevision) {
        permissionNotice = ""
        permissionNoticeTitle = ""
        errorMessage = ""
    }

    // Empty while no detail has loaded.
    val paragraphs = detail?.shadowingParagraphs.orEmpty()
    // The page count is never below 1; when there are no paragraphs, the pager itself is not
    // composed.
    val pagerState = rememberPagerState(
        initialPage = 0,
        initialPageOffsetFraction = 0f,
        pageCount = { maxOf(paragraphs.size, 1) },
    )

    // A change to the script mode, uuid, token, openid or retry token reloads everything. The old
    // `detail` is not cleared first, so existing content stays on screen while the reload runs.
    LaunchedEffect(rememberContentScriptMode(), uuid, accessToken, session?.openid, retryToken) {
        loading = true
        errorMessage = ""
        stopPlaybackActivities()
        // Also stops the recording controller's activity, unlike `stopPlaybackActivities`, so a
        // reload ends a capture in progress.
        shadowingRecordingController.stopActivity()
        // The screen's indexes and the pager are both reset to the first card here.
        selectedParagraphIndex = 0
        lastSettledParagraphIndex = 0
        pagerState.requestScrollToPage(0)
        try {
            val loadedDetail = service.fetchDetail(
                session = session,
                uuid = uuid,
                accessToken = accessToken,
            )
            detail = loadedDetail
            // Stored shadowing preferences are used when present; otherwise they are initialized
            // from the subtitle preferences for this content's scope.
            preferences = preferencesStore.loadOrInitialize(
                fallback = settingsStore.loadSubtitlePreferences(loadedDetail.subtitlePreferenceScope),
            )
            // The keys use the same `paragraphKey(paragraph, index)` as the controls, so stored
            // recordings line up with their cards.
            shadowingRecordingController.load(
                context = context.applicationContext,
                contentId = loadedDetail.uuid,
                paragraphKeys = loadedDetail.shadowingParagraphs.mapIndexed { index, paragraph ->
                    AudioContentShadowingStorageKey.paragraphKey(paragraph, index)
                },
            )
            loading = false
        } catch (exception: CancellationException) {
            // A cancelled load is dropped without touching the screen state.
            return@LaunchedEffect
        } catch (exception: Exception) {
            // Clearing `detail` lets the error branch in the layout show the message and the retry
            // button.
            detail = null
            errorMessage = exception.message ?: AppStrings.get(R.string.media_7ec33b7e0e3b)
            loading = false
        }
    }

    // Runs on every current-page change. `coerceIn` keeps the index valid if the page ever exceeds
    // the list. For example, swiping from card 0 to card 1 sets the index to 1, stops all playback
    // and clears the recording controller's message.
    LaunchedEffect(paragraphs.size, pagerState.currentPage) {
        if (paragraphs.isEmpty()) return@LaunchedEffect
        val currentPage = pagerState.currentPage.coerceIn(0, paragraphs.lastIndex)
        if (selectedParagraphIndex != currentPage) {
            selectedParagraphIndex = currentPage
            stopPlaybackActivities()
            shadowingRecordingController.clearMessage()
        }
    }

    // For example, if the page settles on 2 while the last settled page was 1, the index is stored
    // as 2, any older job is cancelled and a new one is launched. The first load starts at 0 with
    // the last settled page also 0, so it does not auto-play.
    LaunchedEffect(paragraphs.size, pagerState.settledPage, preferences.autoPlayAfterCardChange) {
        if (paragraphs.isEmpty()) return@LaunchedEffect
        val settledPage = pagerState.settledPage.coerceIn(0, paragraphs.lastIndex)
        if (settledPage == lastSettledParagraphIndex) return@LaunchedEffect
        lastSettledParagraphIndex = settledPage
        cancelAutoPlayAfterCardChange()
        if (preferences.autoPlayAfterCardChange && !shadowingRecordingController.isRecording) {
            // The job is launched in the composition's coroutine scope rather than in this
            // effect's scope, so a restart of this effect does not end it; only
            // `cancelAutoPlayAfterCardChange` does.
            autoPlayAfterCardChangeJob = coroutineScope.launch {
                // Let the card change settle before the original audio starts.
                delay(AutoPlayAfterCardChangeDelayMilliseconds)
                if (pagerState.settledPage != settledPage) return@launch
                if (showSettings || shadowingRecordingController.isRecording) return@launch
                val content = detail ?: return@launch
                val paragraph = paragraphs.getOrNull(settledPage) ?: return@launch
                // The reference is cleared before `playOriginal`, because its
                // `stopPlaybackActivities` call would otherwise cancel this same job.
                autoPlayAfterCardChangeJob = null
                playOriginal(paragraph, content, settledPage)
            }
        }
    }

    // Turning the preference off cancels a pending auto-play even when no card change happens.
    LaunchedEffect(preferences.autoPlayAfterCardChange) {
        if (!preferences.autoPlayAfterCardChange) {
            cancelAutoPlayAfterCardChange()
        }
    }

    // The keys are the remembered controllers, so the release also runs for old controllers when
    // new ones replace them.
    DisposableEffect(originalPlaybackController, shadowingRecordingController, wordPlaybackController) {
        onDispose {
            originalPlaybackController.release()
            shadowingRecordingController.release()
            wordPlaybackController.release()
        }
    }

    val pageBackgroundColor = audioPageBackground
    AppSystemBarsEffect(
        statusBarColor = pageBackgroundColor,
        navigationBarColor = pageBackgroundColor,
    )
    // Gives the Scaffold zero content insets; the navigation bar space is added by
    // `navigationBarsPadding` on the inner box instead.
    val transparentSystemBarsInsets = WindowInsets(left = 0.dp)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = AppStrings.get(R.string.media_105da6822ac1),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                            contentDescription = AppStrings.get(R.string.media_d69dff4576ca),
                        )
                    }
                },
                actions = {
                    IconButton(
                        onClick = {
                            cancelAutoPlayAfterCardChange()
                            showSettings = true
                        },
                        enabled = detail != null,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Settings,
                            contentDescription = AppStrings.get(R.string.media_957ab28e822a),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = pageBackgroundColor,
                ),
            )
        },
        containerColor = pageBackgroundColor,
        contentWindowInsets = transparentSystemBarsInsets,
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(pageBackgroundColor)
                .navigationBarsPadding(),
        ) { adaptiveInfo ->
            val currentDetail = detail
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // Branch order decides what shows. The loading indicator appears only while no
                // detail exists, so a reload keeps the old content visible. An error appears only
                // without a detail. The VIP check comes before the playability check. The final
                // else covers a missing detail with blank error text, for example after a language
                // change clears the error.
                when {
                    loading && currentDetail == null -> AppLoadingIndicator(
                        message = AppStrings.get(R.string.media_a1eab8f03644),
                        fillMaxSize = true,
                    )
                    currentDetail == null && errorMessage.isNotBlank() -> Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .yypReadableWidth(
                                adaptiveInfo,
                                mediumMaxWidth = 620.dp,
                                expandedMaxWidth = 620.dp,
                            )
                            .padding(18.dp),
                    ) {
                        AudioContentErrorPanel(
                            errorText = errorMessage,
                            onRetry = { retryToken += 1 },
                        )
                    }
                    currentDetail?.needVip == true -> ShadowingCenteredState(
                        text = AppStrings.get(R.string.media_aa7ae6ee049e),
                        actionTitle = AppStrings.get(R.string.media_cd2e66df3482),
                        onAction = onRequireVip,
                    )
                    currentDetail?.isPlayable == false -> ShadowingCenteredState(
                        text = AppStrings.get(R.string.media_92b013322597),
                    )
                    currentDetail != null && paragraphs.isEmpty() -> ShadowingCenteredState(
                        text = AppStrings.get(R.string.media_8c71aa10aa88),
                    )
                    currentDetail != null -> Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .yypReadableWidth(
                                adaptiveInfo = adaptiveInfo,
                                mediumMaxWidth = 760.dp,
                                expandedMaxWidth = 900.dp,
                                largeMaxWidth = 900.dp,
                                extraLargeMaxWidth = 900.dp,
                            )
                            .padding(
                                horizontal = adaptiveInfo.resolvedHorizontalPadding(compactPadding = 16.dp),
                                vertical = 14.dp,
                            ),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The counter is one-based: on the first card it shows 1 of the total.
                        AudioContentShadowingHeader(
                            current = selectedParagraphIndex + 1,
                            total = paragraphs.size,
                        )
                        // Swiping is disabled while recording, so the selected card cannot change
                        // during a capture; pages are keyed by their index.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentPadding = PaddingValues(
                                horizontal = if (adaptiveInfo.isCompactWidth) 0.dp else 8.dp,
                            ),
                            userScrollEnabled = paragraphs.size > 1 && !shadowingRecordingController.isRecording,
                            key = { pageIndex -> pageIndex },
                        ) { pageIndex ->
                            val paragraph = paragraphs[pageIndex]
                            // Which subtitle layers are visible comes from the preferences limited
                            // by the content's subtitle capabilities.
                            AudioContentShadowingCard(
                                paragraph = paragraph,
                                visibility = preferences.visibility(currentDetail.subtitleCapabilities),
                                displayStyle = currentRubyDisplayStyle,
                                pinyinScheme = currentPinyinScheme,
                                readingSizeSettings = readingSizeSettings,
                                activeWordId = wordPlaybackController.activeWordId,
                                onWordClick = ::playWordAudio,
                                modifier = Modifier.padding(
                                    horizontal = if (adaptiveInfo.isCompactWidth) 0.dp else 6.dp,
                                ),
                            )
                        }
                        // The controls follow `selectedParagraphIndex`, so they switch as soon as
                        // the current page changes, before the pager settles.
                        val selectedParagraph = paragraphs.getOrNull(selectedParagraphIndex)
                        if (selectedParagraph != null) {
                            val selectedParagraphKey = AudioContentShadowingStorageKey.paragraphKey(
                                paragraph = selectedParagraph,
                                index = selectedParagraphIndex,
                            )
                            // Each flag pairs a controller state with a key comparison, so only
                            // the card that owns an activity shows it as active. The status text
                            // is the first non-blank of the original-audio error, the recording
                            // message and a default string.
                            AudioContentShadowingControls(
                                hasRecord = shadowingRecordingController.hasRecord(selectedParagraphKey),
                                isRecording = shadowingRecordingController.isRecording &&
                                    shadowingRecordingController.recordingParagraphKey == selectedParagraphKey,
                                isOriginalPlaying = originalPlaybackController.isPlaying &&
                                    playingOriginalParagraphKey == selectedParagraphKey,
                                isRecordPlaying = shadowingRecordingController.isRecordPlaybackPlaying &&
                                    shadowingRecordingController.playbackParagraphKey == selectedParagraphKey,
                                canPlayOriginal = selectedParagraph.hasPlaybackRange,
                                recordingDurationMilliseconds =
                                    shadowingRecordingController.recordingDurationMilliseconds,
                                statusText = originalPlaybackController.errorMessage
                                    .ifBlank { shadowingRecordingController.message }
                                    .ifBlank { AppStrings.get(R.string.media_0ca4cec89e0c) },
                                onOriginal = {
                                    toggleOriginalPlayback(selectedParagraph, currentDetail)
                                },
                                onRecord = {
                                    requestRecording(currentDetail.uuid, selectedParagraphKey)
                                },
                                onRecordPlayback = {
                                    toggleShadowingRecordPlayback(selectedParagraphKey)
                                },
                            )
                        }
                    }
                    else -> ShadowingCenteredState(
                        text = AppStrings.get(R.string.media_19616bff5067),
                    )
                }
            }
        }
    }

    // The sheet appears only once a detail exists. Each change is saved at once, and turning
    // auto-play off cancels any pending job right away.
    if (showSettings) {
        detail?.let { content ->
            AudioContentShadowingSettingsSheet(
                preferences = preferences,
                capabilities = content.subtitleCapabilities,
                onPreferencesChange = { updatedPreferences ->
                    preferences = updatedPreferences
                    preferencesStore.save(updatedPreferences)
                    if (!updatedPreferences.autoPlayAfterCardChange) {
                        cancelAutoPlayAfterCardChange()
                    }
                },
                onDismiss = { showSettings = false },
            )
        }
    }

    // Both the dismiss request and the confirm button clear the title and the message, which
    // closes the dialog.
    if (permissionNotice.isNotBlank()) {
        AlertDialog(
            onDismissRequest = {
                permissionNoticeTitle = ""
                permissionNotice = ""
            },
            confirmButton = {
                TextButton(onClick = {
                    permissionNoticeTitle = ""
                    permissionNotice = ""
                }) {
                    Text(AppStrings.get(R.string.medium_7a5b8aac32c2))
                }
            },
            title = {
                Text(permissionNoticeTitle.ifBlank { AppStrings.get(R.string.media_ab3656a956f5) })
            },
            text = {
                Text(permissionNotice)
            },
        )
    }
}

/**
 * Panel with an optional button; the button appears only when `actionTitle` is not blank, and the
 * default action does nothing.
 */
@Composable
private fun ShadowingCenteredState(
    text: String,
    actionTitle: String = "",
    onAction: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AudioContentStatePanel(text = text)
        if (actionTitle.isNotBlank()) {
            Button(onClick = onAction) {
                Text(text = actionTitle)
            }
        }
    }
}
