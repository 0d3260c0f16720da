/*
 * Starts the result screen's first annotation by handing the initial text and every piece of
 * screen state, unchanged, to the shared rerun routine.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * 结果页起始标注任务。
 */
internal suspend fun runInitialAnnotation(
    initialText: String,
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
    // Delegating here keeps the first run and later reruns on the same code over the same states,
    // so any parameter added to rerunTextToJyutpingAnnotation must be threaded through this
    // function as well.
    rerunTextToJyutpingAnnotation(
        text = initialText,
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
