/*
 * Marks every notification read on the server, then mirrors that locally by mapping each item
 * through markedRead and posting a success notice. On failure it posts an error notice instead.
 * The markingAllRead flag is reset in a finally block, so it ends false whether the call succeeds,
 * fails or is cancelled.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal class ProfileNotificationMarkAllReadLambda(
    private val service: ProfileService,
    private val session: AuthSession,
    private val itemsState: MutableState<List<ProfileNotificationItem>>,
    private val noticeTextState: MutableState<String>,
    private val markingAllRead: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            try {
                service.markAllNotificationsRead(session)
                // Local items change only after the server call returns, so a failed call leaves
                // them untouched.
                itemsState.value =
                    itemsState.value.map {
                        it.markedRead()
                    }
                noticeTextState.value = AppStrings.get(R.string.shell_c7e992d2d0cf)
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so it is not shown as a failure notice.
                throw exception
            } catch (exception: Exception) {
                // The user-visible message is taken from the exception, with the fixed string as
                // its fallback.
                noticeTextState.value =
                    apiUserVisibleErrorMessage(
                        exception,
                        AppStrings.get(R.string.shell_522e751f50ca)
                    )
            }
        } finally {
            markingAllRead.value = false
        }
    }
}
