/*
 * Deletes the account through the service, then clears the challenge, input and error text and
 * raises the success alert. A failure sets the error text instead, and the deleting flag is reset
 * however the call ends.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun runAccountDeletion(
    service: ProfileService,
    deletingSession: AuthSession?,
    challenge: MutableState<String>,
    input: MutableState<String>,
    errorMessage: MutableState<String>,
    showDeletionSuccessAlert: MutableState<Boolean>,
    deleting: MutableState<Boolean>
) {
    try {
        service.deleteAccount(deletingSession)
        challenge.value = ""
        input.value = ""
        errorMessage.value = ""
        showDeletionSuccessAlert.value = true
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (exception: Exception) {
        errorMessage.value = exception.message ?: AppStrings.get(R.string.shell_81994dd05f2f)
    } finally {
        deleting.value = false
    }
}
