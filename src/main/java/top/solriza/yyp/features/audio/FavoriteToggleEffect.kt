/*
 * Toggles the favourite mark on a loaded audio item. The entry function hands its state holders
 * unchanged to a private worker. The worker checks the session, raises a loading flag around the
 * service call, and then writes back either the new favourite state or a notice message.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal suspend fun favoriteToggleEffect(
    session: AuthSession,
    onRequireLogin: () -> Unit,
    service: AudioContentService,
    detailDelegate: MutableState<AudioContentDetail?>,
    favoriteLoadingDelegate: MutableState<Boolean>,
    favoriteStateDelegate: MutableState<AudioContentFavoriteState>,
    noticeTextDelegate: MutableState<String>
) {
    toggleFavorite(
        session = session,
        onRequireLogin = onRequireLogin,
        service = service,
        detailDelegate = detailDelegate,
        favoriteLoadingDelegate = favoriteLoadingDelegate,
        favoriteStateDelegate = favoriteStateDelegate,
        noticeTextDelegate = noticeTextDelegate
    )
}

/**
 * Asks for the opposite of the current favourite state. A failure keeps the state and shows its
 * message as a notice; without a loaded detail nothing is sent.
 */
private suspend fun toggleFavorite(
    session: AuthSession,
    onRequireLogin: () -> Unit,
    service: AudioContentService,
    detailDelegate: MutableState<AudioContentDetail?>,
    favoriteLoadingDelegate: MutableState<Boolean>,
    favoriteStateDelegate: MutableState<AudioContentFavoriteState>,
    noticeTextDelegate: MutableState<String>
) {
    // Returning here happens before the login check and before the loading flag is set, so with no
    // detail no visible state changes.
    val detail = detailDelegate.value ?: return
    if (!session.isValid) {
        onRequireLogin()
        return
    }
    favoriteLoadingDelegate.value = true
    try {
        favoriteStateDelegate.value = service.toggleFavorite(session, detail.uuid, favoriteStateDelegate.value)
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        noticeTextDelegate.value = apiUserVisibleErrorMessage(exception, AppStrings.get(R.string.media_579e855eaedf))
    } finally {
        // Runs after success, failure and cancellation alike, so the loading flag does not stay
        // set.
        favoriteLoadingDelegate.value = false
    }
}
