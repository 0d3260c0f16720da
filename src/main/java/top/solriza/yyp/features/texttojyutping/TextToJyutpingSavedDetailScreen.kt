/*
 * Loads one saved record by uuid for a signed-in user and lets it be played, corrected and
 * exported. The loaded record lives in phase, which is keyed on uuid together with the save
 * status, so a different record starts fresh. A launched effect keyed on uuid, openid and a
 * revision counter loads the record, and retry just increments the counter. Corrections go through
 * applyEdit, which shows the new result at once, writes it to the server and reports the outcome
 * in the bottom bar. When an export finishes, it updates the access policy of whichever record
 * phase holds at that moment.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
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

/**
 * One saved text: play it (token, line, whole text), export it as this record, and correct a
 * reading or a word, which is written back to the record at once.
 */
@Composable
fun TextToJyutpingSavedDetailScreen(
    session: AuthSession?,
    uuid: String,
    pinyinScheme: RubyPinyinScheme,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    rubyReadingSizeSettings: RubyReadingSizeSettings,
    onBack: () -> Unit,
    onOpenRecord: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val service = remember {
        // Remembered once, so the pin dictionary is built from assets a single time for this
        // screen.
        TextToJyutpingService(pinDictionary = TextToJyutpingPinDictionary.fromAssets(context))
    }
    val playback = remember { TextToJyutpingPlaybackController(context) }
    // Keyed on the remembered controller, so its release through PlaybackReleaseEffect runs once,
    // when the screen leaves composition.
    DisposableEffect(playback) { PlaybackReleaseEffect(playback) }
    // Keyed on uuid, so opening another record resets it to Loading. The selection, sheet and
    // export states below are not keyed and are kept.
    val phase = remember(uuid) { mutableStateOf<SavedDetailPhase>(SavedDetailPhase.Loading) }
    val saveStatus = remember(uuid) { mutableStateOf<String?>(null) }
    val selectedToken = remember { mutableStateOf<TextToJyutpingToken?>(null) }
    val showSettings = remember { mutableStateOf(false) }
    val showExportSheet = remember { mutableStateOf(false) }
    val exportedPayload = remember { mutableStateOf<TextToJyutpingExportPayload?>(null) }
    val exportMessage = remember { mutableStateOf("") }
    val isExporting = remember { mutableStateOf(false) }
    // Used only as a key of the load effect. Each retry increments it, so the effect runs again
    // for the same uuid and user.
    val loadRevision = remember { mutableIntStateOf(0) }

    LaunchedEffect(uuid, session?.openid, loadRevision.intValue) {
        // Without a session no request is made and the failure shows instead; signing in changes
        // the openid and runs the effect again.
        if (session == null) {
            phase.value = SavedDetailPhase.Failed(AppStrings.get(R.string.learning_text_to_jyutping_service_b5f00fc2))
        } else {
            // phase and saveStatus are passed along for the load to fill in.
            loadSavedDetailPage(playback, service, session, uuid, phase, saveStatus)
        }
    }

    // Null unless loaded. The bottom bar and every sheet on this screen need it.
    val detail = (phase.value as? SavedDetailPhase.Loaded)?.detail

    // A correction shows at once and is then written to the record; the bottom bar tells how
    // that went.
    fun applyEdit(current: TextToJyutpingSavedDetail, next: TextToJyutpingResult) {
        // copy keeps the uuid and title and swaps only the result, so the screen shows the
        // correction before the server call starts.
        phase.value = SavedDetailPhase.Loaded(current.copy(result = next))
        saveStatus.value = AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_saving)
        scope.launch {
            // The write sends the record's uuid with the whole edited result, and its outcome,
            // success text or error, replaces the saving text.
            saveStatus.value = try {
                service.updateSaved(current.uuid, next, session)
                AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_saved)
            } catch (cancelled: CancellationException) {
                // Rethrown so that leaving the screen is not reported as a failed save; the status
                // then stays at the saving text.
                throw cancelled
            } catch (exception: Exception) {
                // A failure with no message falls back to a localized text, shown in the bottom
                // bar.
                exception.message ?: AppStrings.get(R.string.learning_text_to_jyutping_service_3fd70ff5)
            }
        }
    }

    Scaffold(
        containerColor = TextToJyutpingColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = SavedScreens.`lambda$-1799585239`,
                navigationIcon = { IconButton(onClick = onBack, content = SavedScreens.`lambda$-406308151`) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = TextToJyutpingColors.pageBackground,
                ),
            )
        },
        bottomBar = {
            if (detail != null) {
                // Export is enabled only when the record's access policy allows it, and that
                // policy changes after each export through afterExport.
                TextToJyutpingDetailBottomBar(
                    playbackMessage = playback.message,
                    saveStatus = saveStatus.value.orEmpty(),
                    isSequenceActive = playback.isSequenceActive,
                    isSequencePaused = playback.isSequencePaused,
                    isExporting = isExporting.value,
                    exportEnabled = detail.result.accessPolicy.exportEnabled,
                    onTogglePlayback = { playback.toggleFullPlayback(detail.result, detail.title) },
                    onStop = remember(playback) { playbackStopAction(playback) },
                    onSettings = { showSettings.value = true },
                    onExport = {
                        exportMessage.value = ""
                        exportedPayload.value = null
                        showExportSheet.value = true
                    },
                )
            }
        },
    ) { innerPadding ->
        when (val current = phase.value) {
            // Shows the indicator without a message. A failure's retry only increments
            // loadRevision and leaves the load to the effect.
            SavedDetailPhase.Loading -> AppLoadingIndicator(
                modifier = Modifier.padding(innerPadding),
                fillMaxSize = true,
            )
            is SavedDetailPhase.Failed -> TextToJyutpingFailedPanel(
                message = current.message,
                modifier = Modifier.padding(innerPadding),
                onRetry = { loadRevision.intValue += 1 },
            )
            is SavedDetailPhase.Loaded -> TextToJyutpingTokenLines(
                result = current.detail.result,
                playback = playback,
                pinyinScheme = pinyinScheme,
                rubyDisplayStyle = rubyDisplayStyle,
                rubyReadingSizeSettings = rubyReadingSizeSettings,
                modifier = Modifier.padding(innerPadding),
                header = {
                    Text(
                        text = current.detail.title.ifBlank { current.detail.result.title },
                        modifier = Modifier.fillMaxWidth(),
                        color = TextToJyutpingColors.primaryText,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                },
                onTokenClick = { token -> playback.playToken(token, current.detail.result, current.detail.title) },
                onTokenLongClick = { token -> selectedToken.value = token },
                onPlayLine = { line ->
                    playback.toggleLinePlayback(current.detail.result, current.detail.title, line)
                },
            )
        }
    }

    val token = selectedToken.value
    if (detail != null && token != null) {
        // Each choice stops playback and closes the sheet before applyEdit. The edit is built from
        // detail as captured in this composition.
        CandidateSheet(
            token = token,
            playingPin = playback.candidatePlayingPin,
            onDismiss = {
                playback.stop()
                selectedToken.value = null
            },
            onSelect = { pin ->
                playback.stop()
                selectedToken.value = null
                applyEdit(detail, detail.result.selectPin(token, pin))
            },
            onPlayPin = playback::playCandidatePin,
            onUpdateWord = { value ->
                playback.stop()
                selectedToken.value = null
                applyEdit(detail, service.replaceWord(detail.result, token, value))
            },
        )
    }
    // Uses the record's access policy; the membership link opens the fixed path through
    // onOpenRecord.
    if (detail != null && showSettings.value) {
        TextToJyutpingPlaybackSettingsSheet(
            settings = playback.settings,
            accessPolicy = detail.result.accessPolicy,
            onSettingsChange = playback::updateSettings,
            onDismiss = { showSettings.value = false },
            onOpenMembership = { onOpenRecord(TextToJyutpingMembershipPath) },
        )
    }
    // Shown only with a loaded record; exports pass its uuid as the source id.
    if (detail != null && showExportSheet.value) {
        ExportSheet(
            result = detail.result,
            exporting = isExporting.value,
            exportedPayload = exportedPayload.value,
            message = exportMessage.value,
            onDismiss = { showExportSheet.value = false },
            onOpenMembership = { onOpenRecord(TextToJyutpingMembershipPath) },
            onOpenExportedFile = { payload -> openTextToJyutpingExportPreview(context, payload) },
            onStartExport = { format, size ->
                isExporting.value = true
                exportMessage.value = ""
                scope.launch {
                    try {
                        // Exports detail.result as captured when the export started; the policy
                        // update below reads phase again.
                        val payload = service.exportResult(
                            result = detail.result,
                            sourceType = TextToJyutpingExportSourceType,
                            sourceId = detail.uuid,
                            session = session,
                            format = format,
                            size = size,
                        )
                        // phase may have changed while the export ran, for example by an edit. The
                        // new policy is applied to the record loaded then, and skipped if none is
                        // loaded.
                        val latest = (phase.value as? SavedDetailPhase.Loaded)?.detail
                        if (latest != null) {
                            val policy = latest.result.accessPolicy.afterExport(payload.cached)
                            phase.value = SavedDetailPhase.Loaded(latest.copy(result = latest.result.withAccessPolicy(policy)))
                        }
                        // Stored after the policy update, so the sheet offers the file once the
                        // record carries the post-export policy.
                        exportedPayload.value = payload
                    } catch (cancelled: CancellationException) {
                        // Rethrown so cancellation ends the coroutine; the finally still clears
                        // isExporting.
                        throw cancelled
                    } catch (exception: Exception) {
                        // Shown in the export sheet. A missing exception message falls back to a
                        // localized text.
                        exportMessage.value = exception.message
                            ?: AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_8e412f2d)
                    } finally {
                        isExporting.value = false
                    }
                }
            },
        )
    }
}
