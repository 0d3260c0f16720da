/*
 * Redeems the code held in a Compose state through ProfileService and hands a localized title and
 * message to showNotice for the outcome; the submitting flag ends false whatever happens.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun submitProfileRedeem(
    service: ProfileService,
    session: AuthSession,
    code: MutableState<String>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    submitting: MutableState<Boolean>
) {
    try {
        service.redeemCode(session, code.value)
        showNotice(
            noticeTitle,
            noticeMessage,
            AppStrings.get(R.string.shell_1066a326f44b),
            AppStrings.get(R.string.shell_0abb9a654e56)
        )
    } catch (error: Exception) {
        // Any exception leads to a failure notice that shows the exception's message when there is
        // one, otherwise a fixed localized fallback.
        showNotice(
            noticeTitle,
            noticeMessage,
            AppStrings.get(R.string.shell_7d1e3a3d2a96),
            error.message ?: AppStrings.get(R.string.shell_ad55263b5884)
        )
    } finally {
        submitting.value = false
    }
}
