/*
 * Serves as a DisposableEffect result: when the effect leaves, it calls clearCratArticleTestTimer
 * on the shared timer job state.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class CratArticleTestTimerDisposable(
    private val timerJob: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        timerJob.clearCratArticleTestTimer()
    }
}
