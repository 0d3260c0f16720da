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

private fun setPlaybackMode(
    state: MutableState<JyutpingBasicsPlaybackMode>,
    mode: JyutpingBasicsPlaybackMode,
) {
    state.value = mode
}

private fun setFirstText(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setSecondText(state: MutableState<String>, text: String) {
    state.value = text
}

/**
 * Overwrites the stored job without cancelling the one it replaces.
 */
private fun setJob(state: MutableState<Job?>, job: Job) {
    state.value = job
}

/**
 * Null is accepted here so a pending deferred can be cleared; setJob only takes a non-null job.
 */
private fun setDeferred(state: MutableState<CompletableDeferred<Boolean>?>, deferred: CompletableDeferred<Boolean>?) {
    state.value = deferred
}

// Reports the chosen play count, then closes the sheet.
private fun selectPlayTimes(onSelect: (Int) -> Unit, times: Int, onDone: () -> Unit) {
    onSelect(times)
    onDone()
}

// Source provider for repeated playback that supplies no source.
private fun playRepeatedSource(times: Int): AppMediaPlaybackSource? = null
