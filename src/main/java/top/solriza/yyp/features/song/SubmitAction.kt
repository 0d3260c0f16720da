/*
 * Packages what the submit button needs into one no-argument function object: the coroutine scope,
 * the submitting flag, both form fields, the dialog title and message states, the service, the
 * session and the result state. Invoking it forwards all of these to submit.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import top.solriza.yyp.core.auth.AuthSession

/**
 * 页面提交按钮回调。
 *
 */
internal class SubmitAction(
    private val coroutineScope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val songName: MutableState<String>,
    private val singer: MutableState<String>,
    private val dialogTitle: MutableState<String>,
    private val dialogMessage: MutableState<String>,
    private val service: SongService,
    private val session: AuthSession,
    private val submitResult: MutableState<SongFeedbackSubmitResult?>
) : () -> Unit {
    override fun invoke() {
        // Each argument is passed by name, so submit receives the very MutableState objects the
        // page holds, and any change to them is seen by the page.
        submit(
            coroutineScope = coroutineScope,
            submitting = submitting,
            songName = songName,
            singer = singer,
            dialogTitle = dialogTitle,
            dialogMessage = dialogMessage,
            service = service,
            session = session,
            submitResult = submitResult
        )
    }
}
