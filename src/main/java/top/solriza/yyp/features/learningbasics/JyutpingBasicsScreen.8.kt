package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.settings.ContentScriptMode

/**
 * Reads the value once, so callers get a snapshot that does not follow later changes.
 */
private fun currentContentScriptMode(state: State<ContentScriptMode>): ContentScriptMode =
    state.value

internal fun writePlaybackMode(
    state: MutableState<JyutpingBasicsPlaybackMode>,
    mode: JyutpingBasicsPlaybackMode,
) {
    state.value = mode
}

internal fun writeCurrentItemId(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun writePlaybackError(state: MutableState<String>, text: String) {
    state.value = text
}

/**
 * Overwrites the stored job without cancelling the one it replaces; null clears it.
 */
internal fun writePlaybackJob(state: MutableState<Job?>, job: Job?) {
    state.value = job
}

/**
 * Null is accepted here so a pending deferred can be cleared.
 */
internal fun writePlaybackWaiter(state: MutableState<CompletableDeferred<Boolean>?>, deferred: CompletableDeferred<Boolean>?) {
    state.value = deferred
}

// Reports the chosen play count, then closes the sheet.
internal fun selectPlayTimes(onSelect: (Int) -> Unit, times: Int, onDone: () -> Unit) {
    onSelect(times)
    onDone()
}

// Source provider for repeated playback that supplies no source.
internal fun playRepeatedSource(times: Int): AppMediaPlaybackSource? = null
