/*
 * Runs the Mandarin and Cantonese translation page. TranslateScreen holds all page state as
 * remembered Compose state and passes those holders to top-level functions that change them. A
 * submit asks for the primary and backup translations in parallel, and may then ask for inline
 * Jyutping on the primary result. Speech uses a cache of synthesized audio URLs keyed by language,
 * voice, rate and text, with a generation counter that makes superseded requests drop their
 * answers. Input changes, direction changes and new submits all pass through clearResults.
 * Account-bound actions go through activeSessionOrPrompt, and failures become TranslateNotice
 * dialogs, some of which link to membership.
 */
package top.solriza.yyp.features.translate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.ui.AppToastHostState
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.features.texttojyutping.TextToJyutpingService
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken
import top.solriza.yyp.features.texttojyutping.textToJyutpingResultProductPath

/**
 * Where every membership link on this page leads: the workbench, the limit notices and the notice
 * dialog's confirm button.
 */
private const val MembershipProductPath = "/profile/vip"

/**
 * Mandarin and Cantonese translation: the workbench takes the text, the result panel shows the
 * primary and the backup translation with their speech, favourite, copy and Jyutping actions.
 * Every action asks a guest to log in first; the route itself is open to guests.
 */
@Composable
fun TranslateScreen(
    session: AuthSession?,
    initialText: String,
    onBack: () -> Unit,
    onRequireLogin: () -> Unit,
    onOpenProductPath: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val appToast = LocalAppToastHostState.current
    val clipboardManager = LocalClipboardManager.current
    val metrics = LocalYypUiMetrics.current
    // Remembered once for the page; every translation, speech and favourite request below goes
    // through this instance.
    val service = remember { TranslateService() }
    val jyutpingService = remember { TextToJyutpingService() }
    // Rebuilt only if the context changes; both stores are read once into state below and written
    // on each change in the settings sheet.
    val playbackSettingsStore = remember(context) { TranslatePlaybackSettingsStore(context) }
    val jyutpingPreferenceStore = remember(context) { TranslateJyutpingPreferenceStore(context) }

    // Starts false and is set only by the lookup below, so the first frames always use the unpaid
    // input limit and rate.
    val isVip = remember { mutableStateOf(false) }
    // The unpaid limit applies until the membership status says otherwise.
    val inputText = remember { mutableStateOf(TranslateInputLimiter.limitedText(initialText, inputLimit(false))) }
    val direction = remember { mutableStateOf(TranslateDirection.MandarinToCantonese) }
    val isTranslating = remember { mutableStateOf(false) }
    // Empty means no answer yet; both results are emptied together by clearResults.
    val primaryResult = remember { mutableStateOf("") }
    val backupResult = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Key of the audio being synthesized; compared with audioCacheKey results to put the spinner
    // on the matching text.
    val synthesizingAudioKey = remember { mutableStateOf<String?>(null) }
    // Key of the audio now playing; the same key tapped again stops it instead of replaying.
    val playingAudioKey = remember { mutableStateOf<String?>(null) }
    // Identifier of the card whose favourite is being saved; while it is non-null, every other
    // save is refused.
    val favoriteSavingIdentifier = remember { mutableStateOf<String?>(null) }
    // Bumped on every stop; a synthesis remembers the value it started with and throws its answer
    // away once they differ.
    val playbackGeneration = remember { mutableStateOf(0) }
    // Audio URLs by cache key, so replaying the same text with the same voice and rate skips
    // synthesis.
    val audioUrlCache = remember { mutableStateMapOf<String, String>() }
    // Resource id of the reason shown in the login dialog; set together with showLoginDialog.
    val loginDialogMessageResId = remember { mutableStateOf<Int?>(null) }
    val showLoginDialog = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<TranslateNotice?>(null) }
    val showPlaybackSettings = remember { mutableStateOf(false) }
    val playbackSettings = remember { mutableStateOf(playbackSettingsStore.load()) }
    val automaticallyShowsJyutping = remember { mutableStateOf(jyutpingPreferenceStore.load()) }
    val inlineJyutpingState = remember { TranslateInlineJyutpingState() }
    val inlineJyutpingPlayback = remember(context) { TranslateInlineJyutpingPlaybackController(context) }
    // Remembered without keys, so one player serves the whole page; a natural end clears the
    // playing key, which returns the button to idle.
    val audioPlayer = remember {
        RemoteSpeechAudioPlayer(
            onPlaybackEnded = { playingAudioKey.value = null },
            onPlaybackError = { message ->
                // The cached URL failed, so the next tap synthesizes again.
                playingAudioKey.value?.let(audioUrlCache::remove)
                playingAudioKey.value = null
                errorMessage.value = message
            },
        )
    }
    // Keyed on both players; the returned result's disposal runs when the page leaves composition
    // or either player is replaced.
    DisposableEffect(audioPlayer, inlineJyutpingPlayback) {
        InlineOnDisposeResult(audioPlayer, inlineJyutpingPlayback)
    }

    // Keyed on openid and token, so logging in, logging out or receiving a new token looks the
    // status up again.
    LaunchedEffect(session?.openid, session?.token) {
        val activeSession = session?.takeIf { it.isValid }
        // A failed lookup counts as unpaid, like no session.
        isVip.value = activeSession != null &&
            runCatching { service.fetchVipStatus(activeSession) }.getOrDefault(false)
    }
    // Notices hold text in the old language, so a language change drops them.
    LaunchedEffect(AppStrings.localeRevision) {
        notice.value = null
    }
    // Token playback reports its failures (and its membership limits) through a message.
    val inlinePlaybackMessage = inlineJyutpingPlayback.message
    // Keyed on the message, so each new text raises one notice; a blank message does nothing.
    LaunchedEffect(inlinePlaybackMessage) {
        if (inlinePlaybackMessage.isNotBlank()) {
            notice.value = playbackNotice(inlineJyutpingPlayback.consumeMessage())
        }
    }

    // Computed on each composition so the workbench can tell whether the spinner or the playing
    // state belongs to the input and not to a result.
    val inputAudioKey = audioCacheKey(playbackSettings, isVip, inputText.value, direction.value.source)
    Scaffold(
        containerColor = TranslateColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsTranslateScreen.lambda1712891998,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsTranslateScreen.lambda1950706754)
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = TranslateColors.pageBackground,
                ),
            )
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Caps the content at 760 dp and centres it on wide screens; the outer Box scrolls the
            // whole page.
            Column(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .padding(horizontal = metrics.pageHorizontalPadding, vertical = metrics.sectionSpacing),
                verticalArrangement = Arrangement.spacedBy(metrics.sectionSpacing),
            ) {
                // The input speaks through the same speak path as the results, in the direction's
                // source language; isAudioBusy is true while any text synthesizes or plays.
                TranslateWorkbenchPanel(
                    direction = direction.value,
                    inputText = inputText.value,
                    isTranslating = isTranslating.value,
                    isVip = isVip.value,
                    isInputSynthesizing = synthesizingAudioKey.value == inputAudioKey,
                    isInputPlaying = playingAudioKey.value == inputAudioKey,
                    isAudioBusy = synthesizingAudioKey.value != null || playingAudioKey.value != null,
                    onDirectionChange = { selected ->
                        if (selected != direction.value) {
                            // Choosing the direction already selected does nothing, so results
                            // survive a repeated tap on it.
                            direction.value = selected
                            // The results were made for the other direction.
                            clearResults(
                                audioUrlCache, primaryResult, backupResult, errorMessage, synthesizingAudioKey,
                                favoriteSavingIdentifier, inlineJyutpingState, inlineJyutpingPlayback,
                                playbackGeneration, audioPlayer, playingAudioKey,
                            )
                        }
                    },
                    onInputChange = { text ->
                        updateInput(
                            isVip, inputText, audioUrlCache, primaryResult, backupResult, errorMessage,
                            synthesizingAudioKey, favoriteSavingIdentifier, inlineJyutpingState,
                            inlineJyutpingPlayback, playbackGeneration, audioPlayer, playingAudioKey, text,
                        )
                    },
                    onSubmit = {
                        submitTranslate(
                            session, loginDialogMessageResId, showLoginDialog, inputText, errorMessage, scope,
                            audioUrlCache, service, isTranslating, primaryResult, backupResult,
                            synthesizingAudioKey, favoriteSavingIdentifier, inlineJyutpingState,
                            inlineJyutpingPlayback, playbackGeneration, audioPlayer, playingAudioKey, direction,
                            automaticallyShowsJyutping, jyutpingService,
                        )
                    },
                    onPlayInput = {
                        speak(
                            inputText.value, direction.value.source, inlineJyutpingPlayback, audioUrlCache, scope,
                            errorMessage, playbackSettings, isVip, playingAudioKey, audioPlayer, session,
                            loginDialogMessageResId, showLoginDialog, playbackGeneration, service,
                            synthesizingAudioKey, notice,
                        )
                    },
                    onOpenMembership = { onOpenProductPath(MembershipProductPath) },
                )
                // Null holders reach the panel as empty strings, so an empty key or identifier
                // means none; audioKeyFor builds keys the same way as the input's, so each result
                // matches only its own spinner and playing state.
                ResultPanel(
                    modifier = Modifier.fillMaxWidth(),
                    isTranslating = isTranslating.value,
                    targetLanguage = direction.value.target,
                    primaryResult = primaryResult.value,
                    backupResult = backupResult.value,
                    errorMessage = errorMessage.value.orEmpty(),
                    synthesizingAudioKey = synthesizingAudioKey.value.orEmpty(),
                    playingAudioKey = playingAudioKey.value.orEmpty(),
                    favoriteSavingIdentifier = favoriteSavingIdentifier.value.orEmpty(),
                    inlineJyutpingState = inlineJyutpingState,
                    showEmptyState = true,
                    audioKeyFor = { text, language -> audioCacheKey(playbackSettings, isVip, text, language) },
                    activeJyutpingTokenIdFor = inlineJyutpingPlayback::activeTokenId,
                    onCopy = { text -> copyResult(clipboardManager, appToast, text) },
                    onPlay = PlayResult(
                        direction, inlineJyutpingPlayback, audioUrlCache, scope, errorMessage, playbackSettings,
                        isVip, playingAudioKey, audioPlayer, session, loginDialogMessageResId, showLoginDialog,
                        playbackGeneration, service, synthesizingAudioKey, notice,
                    ),
                    onFavorite = AddFavoriteFirst(
                        scope, inputText, notice, session, loginDialogMessageResId, showLoginDialog,
                        favoriteSavingIdentifier, service, direction, appToast,
                    ),
                    onJyutping = HandleJyutpingActionFirst(
                        inlineJyutpingState, inlineJyutpingPlayback, scope, notice, direction, onOpenProductPath,
                        session, loginDialogMessageResId, showLoginDialog, jyutpingService,
                    ),
                    onPlayJyutpingToken = PlayInlineJyutpingToken(
                        inlineJyutpingState, inlineJyutpingPlayback, direction, playbackGeneration,
                        synthesizingAudioKey, audioPlayer, playingAudioKey,
                    ),
                    onSelectJyutpingPin = SelectInlineJyutpingPin(inlineJyutpingPlayback, inlineJyutpingState, direction),
                    onOpenFullJyutping = { text -> openJyutpingResult(inlineJyutpingPlayback, onOpenProductPath, text) },
                    onPlaybackSettings = { showPlaybackSettings.value = true },
                )
            }
        }
    }

    // Each change is stored at once as well as applied, so later visits load it; onRequireVip
    // closes the sheet before raising the membership notice, so the two never stack.
    if (showPlaybackSettings.value) {
        TranslatePlaybackSettingsSheet(
            settings = playbackSettings.value,
            automaticallyShowsJyutping = automaticallyShowsJyutping.value,
            targetLanguage = direction.value.target,
            isVip = isVip.value,
            onSettingsChange = { settings ->
                playbackSettings.value = settings
                playbackSettingsStore.save(settings)
            },
            onAutomaticallyShowsJyutpingChange = { enabled ->
                automaticallyShowsJyutping.value = enabled
                jyutpingPreferenceStore.save(enabled)
            },
            onRequireVip = {
                showPlaybackSettings.value = false
                notice.value = TranslateNotice(
                    TranslateMembershipLimit.title,
                    AppStrings.get(R.string.media_3398743f3013),
                    opensMembership = true,
                )
            },
            onDismiss = { showPlaybackSettings.value = false },
        )
    }

    // With no recorded reason the dialog falls back to the translate prompt; confirming closes it
    // before handing over to onRequireLogin.
    if (showLoginDialog.value) {
        AlertDialog(
            onDismissRequest = { showLoginDialog.value = false },
            title = ComposableSingletonsTranslateScreen.lambda130172856,
            text = { Text(AppStrings.get(loginDialogMessageResId.value ?: R.string.translate_login_to_translate)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLoginDialog.value = false
                        onRequireLogin()
                    },
                    content = ComposableSingletonsTranslateScreen.lambda1672453681,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showLoginDialog.value = false },
                    content = ComposableSingletonsTranslateScreen.lambda1762513971,
                )
            },
        )
    }

    // A membership notice gets a button to the membership page and a dismiss button; any other
    // notice has a single closing button.
    notice.value?.let { current ->
        AlertDialog(
            onDismissRequest = { notice.value = null },
            title = { Text(current.title) },
            text = { Text(current.message) },
            confirmButton = {
                if (current.opensMembership) {
                    TextButton(onClick = {
                        notice.value = null
                        onOpenProductPath(MembershipProductPath)
                    }) {
                        Text(AppStrings.get(R.string.media_12ed5d05e023))
                    }
                } else {
                    TextButton(
                        onClick = { notice.value = null },
                        content = ComposableSingletonsTranslateResultComponents.lambda1547471184,
                    )
                }
            },
            dismissButton = if (current.opensMembership) {
                {
                    TextButton(
                        onClick = { notice.value = null },
                        content = ComposableSingletonsTranslateScreen.lambda2049448302,
                    )
                }
            } else {
                null
            },
        )
    }
}

/**
 * The length limit handed to TranslateInputLimiter: 100 for members, 20 otherwise.
 */
private fun inputLimit(isVip: Boolean): Int = if (isVip) 100 else 20

/**
 * Returns the session when it can be used; otherwise raises the login dialog with the reason and
 * returns null.
 */
private fun activeSessionOrPrompt(
    session: AuthSession?,
    loginDialogMessageResId: MutableState<Int?>,
    showLoginDialog: MutableState<Boolean>,
    messageResId: Int,
): AuthSession? {
    // An invalid session counts as no session; the dialog's reason is recorded before the dialog
    // is shown.
    val activeSession = session?.takeIf { it.isValid }
    if (activeSession == null) {
        loginDialogMessageResId.value = messageResId
        showLoginDialog.value = true
    }
    return activeSession
}

/**
 * A limit message (code 1002, or the server's own wording) offers membership; anything else is a
 * plain failure notice.
 */
private fun playbackNotice(message: String): TranslateNotice =
    if (TranslateMembershipLimit.isLimitMessage(message)) {
        // The server's message stays as the body under the membership title.
        TranslateNotice(TranslateMembershipLimit.title, message, opensMembership = true)
    } else {
        TranslateNotice(AppStrings.get(R.string.translate_play_failed), message)
    }

/**
 * Language, voice and effective rate are in the key, so a change of any of them (or of
 * membership, through the rate) makes new audio.
 */
private fun audioCacheKey(
    playbackSettings: MutableState<TranslatePlaybackSettings>,
    isVip: MutableState<Boolean>,
    text: String,
    language: TranslateLanguage,
): String = listOf(
    language.code,
    playbackSettings.value.voice.code,
    playbackSettings.value.effectiveRate(isVip.value).code,
    text.trim(),
).joinToString("|")

/** Stops the speech of either text; the bumped generation makes a synthesis in flight stale. */
private fun stopSpeech(
    playbackGeneration: MutableState<Int>,
    synthesizingAudioKey: MutableState<String?>,
    audioPlayer: RemoteSpeechAudioPlayer,
    playingAudioKey: MutableState<String?>,
) {
    // Bumping first means any synthesis still running finds a newer generation and neither caches
    // nor plays its URL.
    playbackGeneration.value += 1
    synthesizingAudioKey.value = null
    audioPlayer.stop()
    playingAudioKey.value = null
}

/**
 * Stops speech and token playback and empties every result, cached URL, error and favourite
 * marker; callers use it whenever the shown results no longer match the input or the direction.
 */
private fun clearResults(
    audioUrlCache: SnapshotStateMap<String, String>,
    primaryResult: MutableState<String>,
    backupResult: MutableState<String>,
    errorMessage: MutableState<String?>,
    synthesizingAudioKey: MutableState<String?>,
    favoriteSavingIdentifier: MutableState<String?>,
    inlineState: TranslateInlineJyutpingState,
    inlinePlayback: TranslateInlineJyutpingPlaybackController,
    playbackGeneration: MutableState<Int>,
    audioPlayer: RemoteSpeechAudioPlayer,
    playingAudioKey: MutableState<String?>,
) {
    stopSpeech(playbackGeneration, synthesizingAudioKey, audioPlayer, playingAudioKey)
    // Emptied on every clear, so nothing synthesized for earlier text outlives it.
    audioUrlCache.clear()
    inlinePlayback.stop()
    inlineState.clear()
    primaryResult.value = ""
    backupResult.value = ""
    errorMessage.value = null
    favoriteSavingIdentifier.value = null
}

/** Keeps the input within the member or unpaid limit; new text makes the old results go. */
private fun updateInput(
    isVip: MutableState<Boolean>,
    inputText: MutableState<String>,
    audioUrlCache: SnapshotStateMap<String, String>,
    primaryResult: MutableState<String>,
    backupResult: MutableState<String>,
    errorMessage: MutableState<String?>,
    synthesizingAudioKey: MutableState<String?>,
    favoriteSavingIdentifier: MutableState<String?>,
    inlineState: TranslateInlineJyutpingState,
    inlinePlayback: TranslateInlineJyutpingPlaybackController,
    playbackGeneration: MutableState<Int>,
    audioPlayer: RemoteSpeechAudioPlayer,
    playingAudioKey: MutableState<String?>,
    text: String,
) {
    // If limiting maps the edit back to the current text, the early return keeps the results; only
    // real changes clear them.
    val limitedText = TranslateInputLimiter.limitedText(text, inputLimit(isVip.value))
    if (limitedText == inputText.value) return
    inputText.value = limitedText
    clearResults(
        audioUrlCache, primaryResult, backupResult, errorMessage, synthesizingAudioKey, favoriteSavingIdentifier,
        inlineState, inlinePlayback, playbackGeneration, audioPlayer, playingAudioKey,
    )
}

/**
 * Asks the primary and the backup service at once and shows each answer as it comes. A failed
 * primary shows its message above whatever the backup brings.
 */
private fun submitTranslate(
    session: AuthSession?,
    loginDialogMessageResId: MutableState<Int?>,
    showLoginDialog: MutableState<Boolean>,
    inputText: MutableState<String>,
    errorMessage: MutableState<String?>,
    scope: CoroutineScope,
    audioUrlCache: SnapshotStateMap<String, String>,
    service: TranslateService,
    isTranslating: MutableState<Boolean>,
    primaryResult: MutableState<String>,
    backupResult: MutableState<String>,
    synthesizingAudioKey: MutableState<String?>,
    favoriteSavingIdentifier: MutableState<String?>,
    inlineJyutpingState: TranslateInlineJyutpingState,
    inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    playbackGeneration: MutableState<Int>,
    audioPlayer: RemoteSpeechAudioPlayer,
    playingAudioKey: MutableState<String?>,
    direction: MutableState<TranslateDirection>,
    automaticallyShowsJyutping: MutableState<Boolean>,
    jyutpingService: TextToJyutpingService,
) {
    // The login check comes before the empty check, so a guest gets the dialog even with nothing
    // typed.
    val activeSession = activeSessionOrPrompt(
        session, loginDialogMessageResId, showLoginDialog, R.string.translate_login_to_translate,
    ) ?: return
    val text = inputText.value.trim()
    // A submit while one is running is ignored, which keeps a single pair of requests in flight.
    if (text.isEmpty() || isTranslating.value) return
    clearResults(
        audioUrlCache, primaryResult, backupResult, errorMessage, synthesizingAudioKey, favoriteSavingIdentifier,
        inlineJyutpingState, inlineJyutpingPlayback, playbackGeneration, audioPlayer, playingAudioKey,
    )
    // Captured at submit; both requests and the inline annotation use it even if the direction
    // changes meanwhile.
    val requestDirection = direction.value
    // Set before launch and cleared only in the coroutine below, once both requests have ended.
    isTranslating.value = true
    scope.launch {
        // Child of the outer coroutine; a backup failure is swallowed and leaves backupResult
        // empty.
        val backup = launch {
            runCatching { service.translate(text, requestDirection, useBackup = true, session = activeSession) }
                .onSuccess { backupResult.value = it.trim() }
        }
        try {
            // The primary runs in this coroutine while the backup runs beside it; each writes its
            // own holder as soon as it answers.
            val primary = service.translate(text, requestDirection, useBackup = false, session = activeSession).trim()
            primaryResult.value = primary
            // Decided after the primary answers, from its text, the target language and the stored
            // preference.
            val annotates = TranslateInlineJyutpingPolicy.shouldAutomaticallyAnnotate(
                text = primary,
                targetLanguage = requestDirection.target,
                isPrimaryResult = true,
                preferenceEnabled = automaticallyShowsJyutping.value,
            )
            // Readings shown on their own are a convenience, so their failure stays silent.
            if (annotates) {
                // The empty callback drops the failure message.
                requestInlineJyutping(
                    inlineJyutpingState, scope, jyutpingService, activeSession, primary, "primary", requestDirection.target,
                ) {}
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // The server's user-visible message is preferred, with a localized generic text as the
            // fallback.
            errorMessage.value = apiUserVisibleErrorMessage(exception, AppStrings.get(R.string.media_7b43db1d03b8))
        }
        // Waits for the backup, so the busy state covers both answers.
        backup.join()
        isTranslating.value = false
    }
}

/**
 * Starts one annotation request for a card; the request handle ties the answer to the card that
 * asked.
 */
private fun requestInlineJyutping(
    inlineState: TranslateInlineJyutpingState,
    scope: CoroutineScope,
    jyutpingService: TextToJyutpingService,
    session: AuthSession,
    text: String,
    identifier: String,
    targetLanguage: TranslateLanguage,
    onFailure: (String) -> Unit,
) {
    // Null while a request for this card is still loading.
    val request = inlineState.beginRequest(text, identifier, targetLanguage) ?: return
    scope.launch {
        try {
            // completeRequest gets the handle back, so the state can match the answer to the
            // request it belongs to.
            inlineState.completeRequest(request, jyutpingService.annotate(text, session))
        } catch (exception: CancellationException) {
            // A cancelled request is marked failed before cancellation goes on, so the card is not
            // left loading.
            inlineState.failRequest(request)
            throw exception
        } catch (exception: Exception) {
            // onFailure runs only when failRequest returns true.
            if (inlineState.failRequest(request)) {
                onFailure(apiUserVisibleErrorMessage(exception, AppStrings.get(R.string.translate_jyutping_failed)))
            }
        }
    }
}

/**
 * Speaks a text in a language. Tapping the text that is playing stops it, which needs no session.
 */
private fun speak(
    text: String,
    language: TranslateLanguage,
    inlinePlayback: TranslateInlineJyutpingPlaybackController,
    audioUrlCache: SnapshotStateMap<String, String>,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    playbackSettings: MutableState<TranslatePlaybackSettings>,
    isVip: MutableState<Boolean>,
    playingAudioKey: MutableState<String?>,
    audioPlayer: RemoteSpeechAudioPlayer,
    session: AuthSession?,
    loginDialogMessageResId: MutableState<Int?>,
    showLoginDialog: MutableState<Boolean>,
    playbackGeneration: MutableState<Int>,
    service: TranslateService,
    synthesizingAudioKey: MutableState<String?>,
    notice: MutableState<TranslateNotice?>,
) {
    // Blank text is ignored before any login prompt.
    val normalizedText = text.trim()
    if (normalizedText.isEmpty()) return
    val audioKey = audioCacheKey(playbackSettings, isVip, normalizedText, language)
    // A key equal to the one now playing means a second tap on that text, which stops it; a change
    // of voice or rate gives a different key and starts new audio.
    if (playingAudioKey.value == audioKey) {
        audioPlayer.stop()
        playingAudioKey.value = null
        return
    }
    val activeSession = activeSessionOrPrompt(
        session, loginDialogMessageResId, showLoginDialog, R.string.translate_login_to_play,
    ) ?: return
    // Token playback and any other speech stop first, so only one sound plays at a time.
    inlinePlayback.stop()
    stopSpeech(playbackGeneration, synthesizingAudioKey, audioPlayer, playingAudioKey)
    errorMessage.value = null

    // playingAudioKey is set only when play reports a start, so a failed start leaves the button
    // idle.
    fun startPlayback(audioUrl: String) {
        if (audioPlayer.play(audioUrl)) {
            playingAudioKey.value = audioKey
        }
    }

    // A cached URL plays at once, with no spinner and no request.
    val cachedAudioUrl = audioUrlCache[audioKey]
    if (cachedAudioUrl != null) {
        startPlayback(cachedAudioUrl)
        return
    }
    // E.g. stopSpeech above moved the generation to 4, so this request holds 4; a later tap moves
    // it to 5, and this answer is then dropped, neither cached nor played.
    val requestGeneration = playbackGeneration.value
    synthesizingAudioKey.value = audioKey
    scope.launch {
        try {
            val audioUrl = service.synthesizeSpeechAudioUrl(
                normalizedText, language, playbackSettings.value, isVip.value, activeSession,
            )
            if (playbackGeneration.value != requestGeneration) return@launch
            audioUrlCache[audioKey] = audioUrl
            startPlayback(audioUrl)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // A failure of a superseded request shows no notice.
            if (playbackGeneration.value != requestGeneration) return@launch
            notice.value = playbackNotice(
                apiUserVisibleErrorMessage(exception, AppStrings.get(R.string.media_515c3e4ac40d)),
            )
        } finally {
            // Only the current request clears the spinner; a stale one would hide a newer one's.
            if (playbackGeneration.value == requestGeneration) {
                synthesizingAudioKey.value = null
            }
        }
    }
}

/** Speaks a result in the direction's target language. */
internal fun playResult(
    direction: MutableState<TranslateDirection>,
    inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    audioUrlCache: SnapshotStateMap<String, String>,
    coroutineScope: CoroutineScope,
    errorMessage: MutableState<String?>,
    playbackSettings: MutableState<TranslatePlaybackSettings>,
    isVip: MutableState<Boolean>,
    playingAudioKey: MutableState<String?>,
    audioPlayer: RemoteSpeechAudioPlayer,
    session: AuthSession?,
    loginDialogMessageResId: MutableState<Int?>,
    showLoginDialog: MutableState<Boolean>,
    playbackGeneration: MutableState<Int>,
    service: TranslateService,
    synthesizingAudioKey: MutableState<String?>,
    notice: MutableState<TranslateNotice?>,
    text: String,
) {
    // Results speak in the target language, while the input speaks in the source language.
    speak(
        text, direction.value.target, inlineJyutpingPlayback, audioUrlCache, coroutineScope, errorMessage,
        playbackSettings, isVip, playingAudioKey, audioPlayer, session, loginDialogMessageResId, showLoginDialog,
        playbackGeneration, service, synthesizingAudioKey, notice,
    )
}

private fun copyResult(clipboardManager: ClipboardManager, appToast: AppToastHostState, text: String) {
    // The trimmed text is copied, and a toast confirms the copy.
    clipboardManager.setText(AnnotatedString(text.trim()))
    appToast.show(AppStrings.get(R.string.translate_copied))
}

/** Saves the input and a result as a pair; the pair then shows in the profile's favourites. */
internal fun addFavorite(
    coroutineScope: CoroutineScope,
    inputText: MutableState<String>,
    notice: MutableState<TranslateNotice?>,
    session: AuthSession?,
    loginDialogMessageResId: MutableState<Int?>,
    showLoginDialog: MutableState<Boolean>,
    favoriteSavingIdentifier: MutableState<String?>,
    service: TranslateService,
    direction: MutableState<TranslateDirection>,
    appToast: AppToastHostState,
    text: String,
    identifier: String,
) {
    val activeSession = activeSessionOrPrompt(
        session, loginDialogMessageResId, showLoginDialog, R.string.translate_login_to_favorite,
    ) ?: return
    // One save at a time across all cards; a tap during a save is ignored without feedback.
    if (favoriteSavingIdentifier.value != null) return
    favoriteSavingIdentifier.value = identifier
    // Input text and direction are read at tap time, so editing during the save does not change
    // the saved pair.
    val sourceText = inputText.value
    val pairDirection = direction.value
    coroutineScope.launch {
        try {
            val saved = service.addFavorite(sourceText, text, pairDirection, activeSession)
            // Both outcomes show a toast; a pair saved before gets its own message instead of an
            // error.
            appToast.show(
                AppStrings.get(
                    when (saved) {
                        TranslateFavoriteSaveResult.Created -> R.string.translate_favorite_added
                        TranslateFavoriteSaveResult.Duplicated -> R.string.translate_favorite_exists
                    },
                ),
            )
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            notice.value = TranslateNotice(
                AppStrings.get(R.string.translate_favorite_failed),
                apiUserVisibleErrorMessage(exception, AppStrings.get(R.string.media_b9b3d620b2d6)),
            )
        } finally {
            // Cleared only while the marker is still this card's, so a marker set by a later save
            // is left in place.
            if (favoriteSavingIdentifier.value == identifier) {
                favoriteSavingIdentifier.value = null
            }
        }
    }
}

/**
 * Shows or hides the readings on a short Cantonese result; a result too long for that opens the
 * full annotation page instead.
 */
internal fun handleJyutpingAction(
    inlineJyutpingState: TranslateInlineJyutpingState,
    inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    coroutineScope: CoroutineScope,
    notice: MutableState<TranslateNotice?>,
    direction: MutableState<TranslateDirection>,
    onOpenProductPath: (String) -> Unit,
    session: AuthSession?,
    loginDialogMessageResId: MutableState<Int?>,
    showLoginDialog: MutableState<Boolean>,
    jyutpingService: TextToJyutpingService,
    text: String,
    identifier: String,
) {
    val activeSession = activeSessionOrPrompt(
        session, loginDialogMessageResId, showLoginDialog, R.string.translate_login_to_jyutping,
    ) ?: return
    // Text the policy rejects skips the inline path and opens the full page, with no request from
    // here.
    if (!TranslateInlineJyutpingPolicy.isEligible(text)) {
        openJyutpingResult(inlineJyutpingPlayback, onOpenProductPath, text)
        return
    }
    // A second tap on an expanded card hides it and stops that card's token playback.
    if (inlineJyutpingState.hideIfExpanded(identifier)) {
        inlineJyutpingPlayback.stop(identifier)
        return
    }
    val targetLanguage = direction.value.target
    // An answer already cached for this text and language expands without a request.
    if (inlineJyutpingState.expandCached(text, identifier, targetLanguage)) return
    // Unlike the automatic annotation after a submit, a failure here is shown as a notice.
    requestInlineJyutping(
        inlineJyutpingState, coroutineScope, jyutpingService, activeSession, text, identifier, targetLanguage,
    ) { message ->
        notice.value = TranslateNotice(AppStrings.get(R.string.translate_jyutping_failed), message)
    }
}

private fun openJyutpingResult(
    inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    onOpenProductPath: (String) -> Unit,
    text: String,
) {
    // Token playback stops before the page changes, so it does not keep sounding over the next
    // screen.
    inlineJyutpingPlayback.stop()
    onOpenProductPath(textToJyutpingResultProductPath(text))
}

/** Plays one token of the readings; the result's own speech stops so the two never overlap. */
internal fun playInlineJyutpingToken(
    inlineJyutpingState: TranslateInlineJyutpingState,
    inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    direction: MutableState<TranslateDirection>,
    playbackGeneration: MutableState<Int>,
    synthesizingAudioKey: MutableState<String?>,
    audioPlayer: RemoteSpeechAudioPlayer,
    playingAudioKey: MutableState<String?>,
    text: String,
    identifier: String,
    token: TextToJyutpingToken,
) {
    // A token plays only from readings already cached for this text and target language; otherwise
    // the tap does nothing.
    val result = inlineJyutpingState.cachedResult(text, direction.value.target) ?: return
    // The generation bump also makes a result's pending synthesis stale, so it cannot start over
    // the token.
    stopSpeech(playbackGeneration, synthesizingAudioKey, audioPlayer, playingAudioKey)
    inlineJyutpingPlayback.toggle(token, result, text, identifier)
}

internal fun selectInlineJyutpingPin(
    inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    inlineJyutpingState: TranslateInlineJyutpingState,
    direction: MutableState<TranslateDirection>,
    text: String,
    identifier: String,
    token: TextToJyutpingToken,
    pin: String,
) {
    // The token being played may be the one whose reading changes.
    inlineJyutpingPlayback.stop(identifier)
    // The pin is stored against the text and target language, the same pair the cached readings
    // are looked up by.
    inlineJyutpingState.selectPin(text, direction.value.target, token, pin)
}
