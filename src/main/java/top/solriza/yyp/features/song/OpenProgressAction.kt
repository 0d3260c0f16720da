/*
 * Wraps openProgress as a no-argument function object that holds the product-path callback and the
 * submit result state.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState

/**
 * 提交结果页进度查看回调。
 *
 */
internal class OpenProgressAction(
    private val onOpenProductPath: (String) -> Unit,
    private val submitResult: MutableState<SongFeedbackSubmitResult?>
) : () -> Unit {
    override fun invoke() {
        openProgress(onOpenProductPath, submitResult)
    }
}
