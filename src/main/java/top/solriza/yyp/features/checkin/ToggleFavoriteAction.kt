/*
 * Toggles the favorite status of the shown check-in item by passing the detail's uuid, the
 * service, the session and the favorite, loading, login-alert and notice holders on to
 * toggleFavorite.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * 表示切换当前打卡内容收藏状态的操作。
 *
 * @param currentDetail 当前打卡详情，使用其 uuid 切换收藏。
 * @return 无返回值，结果会反映到界面显示和状态更新。
 */
internal suspend fun toggleFavoriteAction(
    currentDetail: CheckinDetail,
    service: CheckinService,
    isFavoriteLoading: MutableState<Boolean>,
    session: AuthSession,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    favoriteState: MutableState<CheckinFavoriteState>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>
) {
    // Only currentDetail.uuid is read. The caller must already hold a non-null detail, since the
    // parameter type does not accept null.
    toggleFavorite(
        service = service,
        isFavoriteLoading = isFavoriteLoading,
        session = session,
        loginAlertMessage = loginAlertMessage,
        showLoginAlert = showLoginAlert,
        favoriteState = favoriteState,
        noticeTitle = noticeTitle,
        noticeMessage = noticeMessage,
        uuid = currentDetail.uuid
    )
}
