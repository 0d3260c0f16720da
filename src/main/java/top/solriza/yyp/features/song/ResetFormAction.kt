/*
 * Wraps resetForm as a no-argument function object, capturing the submit result and the song name
 * and singer field states, so each call hands these same state objects to resetForm.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState

/**
 * 提交结果页重置表单回调。
 *
 */
internal class ResetFormAction(
    private val submitResult: MutableState<SongFeedbackSubmitResult?>,
    private val songName: MutableState<String>,
    private val singer: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        resetForm(submitResult, songName, singer)
    }
}
