/*
 * Loads a saved detail page by passing every argument unchanged to loadDetail, including the phase
 * and save status holders.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun loadSavedDetailPage(
    controller: TextToJyutpingPlaybackController,
    service: TextToJyutpingService,
    session: AuthSession,
    uuid: String,
    phase: MutableState<SavedDetailPhase>,
    saveStatus: MutableState<String?>
) {
    // Being suspend, this must run inside a coroutine and returns when loadDetail does.
    loadDetail(
        controller = controller,
        service = service,
        session = session,
        uuid = uuid,
        phase = phase,
        saveStatus = saveStatus
    )
}
