/*
 * Turns a text into its annotated result and drives what can be done with it: playback,
 * corrections, saving and exporting. All per-result state is held in remembered MutableStates that
 * this screen owns and hands to the annotation functions. Those functions clear the state and load
 * the result, from the memory cache when possible. The result lives only in phase. Corrections go
 * through updateResult, which rewrites both phase and the cache, and an export updates the access
 * policy the same way. Save and export run in the screen's coroutine scope and rethrow
 * cancellation; other failures become messages in the header or the export sheet.
 */
package top.solriza.yyp.features.texttojyutping

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

/** Where every membership prompt of these screens leads. */
internal const val TextToJyutpingMembershipPath = "/profile/vip"

/** The source type the export records of these screens carry. */
internal const val TextToJyutpingExportSourceType = "long_text_jyutping"

/**
 * The annotated text of [initialText]: tokens to play or correct, whole-text and line playback
 * with its settings, save (then the success dialog's ways on) and export. Product paths (the saved
 * record, the saved list, the membership page) open through [onOpenRecord].
 */
@Composable
fun TextToJyutpingResultScreen(
    session: AuthSession?,
    initialText: String,
    pinyinScheme: RubyPinyinScheme,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    rubyReadingSizeSettings: RubyReadingSizeSettings,
    sourceEditPrompt: TextToJyutpingSourceEditPrompt,
    onBackToInput: () -> Unit,
    onOpenRecord: (String) -> Unit,
    onEditSource: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once for the screen's lifetime, so the pin dictionary is created from the context's
    // assets once and not on each recomposition.
    val service = remember {
        TextToJyutpingService(pinDictionary = TextToJyutpingPinDictionary.fromAssets(context))
    }
    val playback = remember { TextToJyutpingPlaybackController(context) }
    // Keyed on the remembered controller, so the effect is set up once; its dispose handler comes
    // from TextToJyutpingDisposable and runs when the screen leaves composition.
    DisposableEffect(playback) { TextToJyutpingDisposable(playback) }

    // Starts at Loading, so the first frame shows the indicator before the launched effect has
    // run.
    val phase = remember { mutableStateOf<TextToJyutpingResultPhase>(TextToJyutpingResultPhase.Loading) }
    val actionMessage = remember { mutableStateOf<String?>(null) }
    // Takes precedence over actionMessage in the header when both are set.
    val saveQuotaMessage = remember { mutableStateOf<String?>(null) }
    // Once set, exports use its uuid as their source id, and the success dialog can open the saved
    // record.
    val savedPayload = remember { mutableStateOf<TextToJyutpingSavePayload?>(null) }
    val showExportSheet = remember { mutableStateOf(false) }
    val exportedPayload = remember { mutableStateOf<TextToJyutpingExportPayload?>(null) }
    val exportMessage = remember { mutableStateOf<String?>(null) }
    val selectedToken = remember { mutableStateOf<TextToJyutpingToken?>(null) }
    val isSaving = remember { mutableStateOf(false) }
    val isExporting = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }
    val showSaveSuccess = remember { mutableStateOf(false) }

    // Keyed on the text and the user's openid, so a new text or a switch of user runs the
    // annotation again; a key change or leaving the screen cancels a run in progress. It receives
    // the same set of states as the retry path.
    LaunchedEffect(initialText, session?.openid) {
        runInitialAnnotation(
            initialText = initialText,
            playback = playback,
            session = session,
            service = service,
            phase = phase,
            actionMessage = actionMessage,
            saveQuotaMessage = saveQuotaMessage,
            savedPayload = savedPayload,
            showExportSheet = showExportSheet,
            exportedPayload = exportedPayload,
            exportMessage = exportMessage,
            selectedToken = selectedToken,
        )
    }

    // Local edits replace the loaded result and the cached copy, so coming back to this text
    // shows the corrected readings.
    fun updateResult(next: TextToJyutpingResult) {
        phase.value = TextToJyutpingResultPhase.Loaded(next)
        // Stored under the same text and session as the annotation, so a later run with that pair
        // gets the corrected result from the cache.
        TextToJyutpingResultMemoryCache.put(initialText, session, next)
    }

    // Null unless a result is loaded. The bottom bar, the candidate sheet and the settings sheet
    // appear only when it is non-null. Lambdas built in this composition capture it, so a save
    // sends the result as of the latest recomposition.
    val loaded = (phase.value as? TextToJyutpingResultPhase.Loaded)?.result
    Scaffold(
        containerColor = TextToJyutpingColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(AppStrings.get(R.string.shell_5f08aed53d00)) },
                navigationIcon = {
                    IconButton(onClick = onBackToInput) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = TextToJyutpingColors.pageBackground,
                ),
            )
        },
        bottomBar = {
            if (loaded != null) {
                TextToJyutpingResultBottomBar(
                    result = loaded,
                    playbackMessage = playback.message,
                    isSaving = isSaving.value,
                    isExporting = isExporting.value,
                    savedPayload = savedPayload.value,
                    sourceEditPrompt = sourceEditPrompt,
                    isSequenceActive = playback.isSequenceActive,
                    isSequencePaused = playback.isSequencePaused,
                    onExport = {
                        exportMessage.value = null
                        exportedPayload.value = null
                        showExportSheet.value = true
                    },
                    onSave = {
                        isSaving.value = true
                        saveQuotaMessage.value = null
                        scope.launch {
                            // isSaving was raised before the launch so the bar reacts at once; the
                            // finally lowers it after success, failure or cancellation alike.
                            try {
                                // The success dialog appears only after the payload is stored,
                                // because the dialog also needs savedPayload to be non-null.
                                savedPayload.value = service.save(loaded, session)
                                showSaveSuccess.value = true
                            } catch (cancelled: CancellationException) {
                                // CancellationException is itself an Exception, so without this
                                // branch the next catch would report leaving the screen as a
                                // failed save.
                                throw cancelled
                            } catch (exception: Exception) {
                                // Shown in the result header in place of actionMessage. A failure
                                // with no message falls back to a localized text.
                                saveQuotaMessage.value = exception.message
                                    ?: AppStrings.get(R.string.learning_text_to_jyutping_screen_ae6027e0)
                            } finally {
                                isSaving.value = false
                            }
                        }
                    },
                    onEditSource = { onEditSource(initialText) },
                    onTogglePlayback = { playback.toggleFullPlayback(loaded, loaded.title) },
                    onStop = remember(playback) { PlaybackStopAction(playback) },
                    onSettings = { showSettings.value = true },
                )
            }
        },
    ) { innerPadding ->
        when (val current = phase.value) {
            // Covers both the first annotation and a retry that misses the cache, since the
            // annotation function sets Loading before calling the server.
            TextToJyutpingResultPhase.Loading -> AppLoadingIndicator(
                message = AppStrings.get(R.string.learning_text_to_jyutping_screen_loading),
                modifier = Modifier.padding(innerPadding),
                fillMaxSize = true,
            )
            is TextToJyutpingResultPhase.Failed -> TextToJyutpingFailedPanel(
                message = current.message,
                modifier = Modifier.padding(innerPadding),
                onRetry = {
                    scope.launch {
                        // Retry clears every per-result state, then tries the cache before the
                        // server, all in the screen's scope.
                        rerunTextToJyutpingAnnotation(
                            initialText, playback, session, service, phase, actionMessage, saveQuotaMessage,
                            savedPayload, showExportSheet, exportedPayload, exportMessage, selectedToken,
                        )
                    }
                },
            )
            is TextToJyutpingResultPhase.Loaded -> TextToJyutpingTokenLines(
                result = current.result,
                playback = playback,
                pinyinScheme = pinyinScheme,
                rubyDisplayStyle = rubyDisplayStyle,
                rubyReadingSizeSettings = rubyReadingSizeSettings,
                modifier = Modifier.padding(innerPadding),
                header = {
                    val notice = saveQuotaMessage.value ?: actionMessage.value
                    if (!notice.isNullOrBlank()) {
                        // Drawn only for a non-blank notice. It uses the danger colour for both
                        // save failures and action messages.
                        Text(
                            text = notice,
                            modifier = Modifier.fillMaxWidth(),
                            color = TextToJyutpingColors.dangerText,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                },
                onTokenClick = { token -> playback.playToken(token, current.result, current.result.title) },
                onTokenLongClick = { token -> selectedToken.value = token },
                onPlayLine = { line -> playback.toggleLinePlayback(current.result, current.result.title, line) },
            )
        }
    }

    val token = selectedToken.value
    // Reading selectedToken into a local lets the null check smart-cast. Each choice stops
    // playback, replaces the result through updateResult and then closes the sheet, so both phase
    // and the cache hold the correction.
    if (loaded != null && token != null) {
        CandidateSheet(
            token = token,
            playingPin = playback.candidatePlayingPin,
            onDismiss = {
                playback.stop()
                selectedToken.value = null
            },
            onSelect = { pin ->
                playback.stop()
                updateResult(loaded.selectPin(token, pin))
                selectedToken.value = null
            },
            onPlayPin = playback::playCandidatePin,
            onUpdateWord = { value ->
                playback.stop()
                updateResult(service.replaceWord(loaded, token, value))
                selectedToken.value = null
            },
        )
    }
    // Needs the loaded result's access policy; the membership link opens the fixed path through
    // onOpenRecord.
    if (loaded != null && showSettings.value) {
        TextToJyutpingPlaybackSettingsSheet(
            settings = playback.settings,
            accessPolicy = loaded.accessPolicy,
            onSettingsChange = playback::updateSettings,
            onDismiss = { showSettings.value = false },
            onOpenMembership = { onOpenRecord(TextToJyutpingMembershipPath) },
        )
    }
    // Unlike the other sheets, this one can show without a loaded result; loaded is then null and
    // starting an export returns before changing anything.
    if (showExportSheet.value) {
        ExportSheet(
            result = loaded,
            exporting = isExporting.value,
            exportedPayload = exportedPayload.value,
            message = exportMessage.value.orEmpty(),
            onDismiss = { showExportSheet.value = false },
            onOpenMembership = { onOpenRecord(TextToJyutpingMembershipPath) },
            onOpenExportedFile = { payload -> openTextToJyutpingExportPreview(context, payload) },
            onStartExport = { format, size ->
                val result = loaded ?: return@ExportSheet
                isExporting.value = true
                exportMessage.value = null
                scope.launch {
                    try {
                        // sourceId is the saved record's uuid, or an empty string when this screen
                        // has not saved the result.
                        val payload = service.exportResult(
                            result = result,
                            sourceType = TextToJyutpingExportSourceType,
                            sourceId = savedPayload.value?.uuid.orEmpty(),
                            session = session,
                            format = format,
                            size = size,
                        )
                        (phase.value as? TextToJyutpingResultPhase.Loaded)?.result?.let { current ->
                            updateResult(current.withAccessPolicy(current.accessPolicy.afterExport(payload.cached)))
                        }
                        // Set after the policy update, so the sheet offers the file once the
                        // result carries the post-export policy. The policy was taken from phase
                        // as it is now, not from the captured result, so a correction made during
                        // the export is kept.
                        exportedPayload.value = payload
                    } catch (cancelled: CancellationException) {
                        // Rethrown for the same reason as in save; isExporting is still cleared by
                        // the finally.
                        throw cancelled
                    } catch (exception: Exception) {
                        // Shown inside the export sheet. A missing exception message falls back to
                        // a localized text.
                        exportMessage.value = exception.message
                            ?: AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_8e412f2d)
                    } finally {
                        isExporting.value = false
                    }
                }
            },
        )
    }
    val saved = savedPayload.value
    // Both conditions are required because the detail path is built from the saved uuid;
    // Uri.encode keeps reserved characters from breaking the query value.
    if (showSaveSuccess.value && saved != null) {
        TextToJyutpingSaveSuccessDialog(
            onDismiss = { showSaveSuccess.value = false },
            onOpenDetail = {
                showSaveSuccess.value = false
                onOpenRecord("/text-to-jyutping/detail?uuid=${Uri.encode(saved.uuid)}")
            },
            onOpenList = {
                showSaveSuccess.value = false
                onOpenRecord("/text-to-jyutping/saved")
            },
            onContinue = { showSaveSuccess.value = false },
        )
    }
}

/**
 * Starts [text] over: playback stops and every per-result state is cleared, then the result comes
 * from the memory cache when this user annotated the same text before, else from the server.
 */
internal suspend fun rerunTextToJyutpingAnnotation(
    text: String,
    playback: TextToJyutpingPlaybackController,
    session: AuthSession?,
    service: TextToJyutpingService,
    phase: MutableState<TextToJyutpingResultPhase>,
    actionMessage: MutableState<String?>,
    saveQuotaMessage: MutableState<String?>,
    savedPayload: MutableState<TextToJyutpingSavePayload?>,
    showExportSheet: MutableState<Boolean>,
    exportedPayload: MutableState<TextToJyutpingExportPayload?>,
    exportMessage: MutableState<String?>,
    selectedToken: MutableState<TextToJyutpingToken?>,
) {
    // Everything from a previous result is cleared before a new one is set, so even a cache hit
    // starts with no stale save, export or selection state.
    playback.reset()
    actionMessage.value = null
    saveQuotaMessage.value = null
    savedPayload.value = null
    showExportSheet.value = false
    exportedPayload.value = null
    exportMessage.value = null
    selectedToken.value = null
    // A cache hit skips both the Loading phase and the server call, but still prepares playback
    // with the cached access policy first.
    TextToJyutpingResultMemoryCache.get(text, session)?.let { cached ->
        playback.prepare(cached.accessPolicy)
        phase.value = TextToJyutpingResultPhase.Loaded(cached)
        return
    }
    // Loading shows while the suspend call runs. The try is an expression, so Loaded or Failed
    // then replaces it.
    phase.value = TextToJyutpingResultPhase.Loading
    phase.value = try {
        val result = service.annotate(text, session)
        // Only successful results are cached, so after a failure a retry asks the server again.
        TextToJyutpingResultMemoryCache.put(text, session, result)
        // Playback is prepared before the result shows, the same order as on a cache hit.
        playback.prepare(result.accessPolicy)
        TextToJyutpingResultPhase.Loaded(result)
    } catch (cancelled: CancellationException) {
        // Because the assignment never completes, phase stays at Loading while the cancellation
        // propagates.
        throw cancelled
    } catch (exception: Exception) {
        TextToJyutpingResultPhase.Failed(
            exception.message ?: AppStrings.get(R.string.learning_text_to_jyutping_screen_788368da)
        )
    }
}

/** A failed load: its message and a retry button, centred. */
@Composable
internal fun TextToJyutpingFailedPanel(
    message: String,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit,
) {
    // Fills the space it is given and centres the card and the button vertically, 16dp apart.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TextToJyutpingStateCard(message)
        // The caller decides what retry does: a rerun of the annotation here, or a reload counter
        // on the saved-record screen.
        Button(onClick = onRetry) {
            Text(AppStrings.get(R.string.learning_paged_list_note_c4b85dd0), textAlign = TextAlign.Center)
        }
    }
}
