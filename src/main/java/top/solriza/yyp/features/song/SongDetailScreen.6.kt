/*
 * Toggles a loaded song's favorite status through SongService and reports the result by writing to
 * caller-owned Compose states. It exits early when no detail is loaded, a toggle is already
 * running or the user is not signed in. Otherwise it holds the busy flag for the whole request and
 * writes the new favorite state and a notice only after the service call succeeds.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import kotlin.coroutines.cancellation.CancellationException

// Toggles a song's favorite state, reporting progress and outcome through the given states.
internal suspend fun toggleFavorite(
    session: AuthSession?,
    service: SongService,
    detailState: MutableState<SongDetail?>,
    busyState: MutableState<Boolean>,
    noticeState: MutableState<SongDetailNotice?>,
    favoriteState: MutableState<SongFavoriteState>,
) {
    val detail = readDetail(detailState) ?: return
    // A tap that arrives while a request is in flight does nothing at all.
    if (readBusy(busyState)) {
        return
    }
    val validSession = session?.takeIf(AuthSession::isValid)
    // Guest details and missing or invalid sessions only get a login notice; busy and favorite
    // states are left untouched.
    if (validSession == null || detail.isGuest) {
        writeNotice(
            noticeState,
            SongDetailNotice.LoginRequired(AppStrings[R.string.media_931450011d8f]),
        )
        return
    }
    // Busy is set right before the try, so the finally block pairs with it on every path.
    writeBusy(busyState, true)
    try {
        if (readFavorite(favoriteState).isFavorite) {
            service.deleteFavorite(
                session = validSession,
                favoriteId = readFavorite(favoriteState).favoriteId,
            )
            writeFavorite(favoriteState, SongFavoriteState())
            writeNotice(
                noticeState,
                SongDetailNotice.Message(
                    AppStrings[R.string.media_0fc87e830997],
                    AppStrings[R.string.media_c8af380b15c8],
                ),
            )
        } else {
            val result = service.addFavorite(validSession, detail.uuid)
            // The add response may not confirm the favorite; ask the service again in that case.
            val favorite = if (result.isFavorite) result else service.fetchFavoriteState(validSession, detail.uuid)
            // A failed check throws IllegalStateException, which the generic catch below turns
            // into an error notice.
            check(favorite.isFavorite) { AppStrings[R.string.media_b6b6b6fe464f] }
            writeFavorite(favoriteState, favorite)
            writeNotice(
                noticeState,
                SongDetailNotice.Message(
                    AppStrings[R.string.media_49c53d9da524],
                    AppStrings[R.string.media_1890d27c8bd7],
                ),
            )
        }
    } catch (cancelled: CancellationException) {
        // Rethrown so that coroutine cancellation does not show up as an error notice.
        throw cancelled
    } catch (error: Exception) {
        writeNotice(
            noticeState,
            SongDetailNotice.Message(
                if (readFavorite(favoriteState).isFavorite) {
                    AppStrings[R.string.media_caa1c6927930]
                } else {
                    AppStrings[R.string.media_4b3bb52e358d]
                },
                error.message ?: AppStrings[R.string.media_ea1e992a1027],
            ),
        )
    } finally {
        writeBusy(busyState, false)
    }
}
