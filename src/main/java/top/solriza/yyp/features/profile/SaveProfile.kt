/*
 * Sends the nickname and selected avatar to the service, merges the returned values into a copy of
 * the session, then navigates back. A failure shows a notice and stays put, and the saving flag is
 * reset in every outcome.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun saveProfile(
    service: ProfileService,
    session: AuthSession?,
    onSessionUpdated: (AuthSession) -> Unit,
    onBack: () -> Unit,
    nickname: MutableState<String>,
    selectedAvatarBase64: MutableState<String>,
    selectedAvatarExtName: MutableState<String>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    saving: MutableState<Boolean>
) {
    try {
        val result = service.updateUserProfile(
            session,
            nickname.value,
            selectedAvatarBase64.value,
            selectedAvatarExtName.value
        )
        // With a null session the update is still sent, but no session callback fires. Blank
        // result fields fall back, so a blank returned nickname with input " abc " stores "abc",
        // and a blank avatar keeps the current one.
        session?.let { currentSession ->
            onSessionUpdated(
                currentSession.copy(
                    nickname = result.nickname.ifBlank { nickname.value.trim() },
                    avatar = result.avatar.ifBlank { currentSession.avatar }
                )
            )
        }
        onBack()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (exception: Exception) {
        showNotice(
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            title = AppStrings.get(R.string.shell_40525a732872),
            message = exception.message ?: AppStrings.get(R.string.shell_740e69fe7add)
        )
    } finally {
        saving.value = false
    }
}
