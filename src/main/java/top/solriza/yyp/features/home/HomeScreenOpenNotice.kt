/*
 * Bundles what opening a notice needs into one callback taking a HomeNotice: the check-in player,
 * the route and URI handlers, navigation-notice and playback state, the HomeUiState holder and the
 * view model. Each call hands all of them to openNotice. uiState is passed as a State rather than
 * a snapshot, so openNotice can read the value current at the time of the call.
 */
package top.solriza.yyp.features.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler

import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.routing.AppRoute

private class HomeScreenOpenNotice(
    private val checkinPlayer: RemoteSpeechAudioPlayer,
    private val onOpenRoute: (AppRoute) -> Unit,
    private val uriHandler: UriHandler,
    private val navigationNotice: MutableState<String?>,
    private val isCheckinPlaying: MutableState<Boolean>,
    private val uiState: State<HomeUiState>,
    private val viewModel: HomeViewModel,
) : (HomeNotice) -> Unit {
    override fun invoke(notice: HomeNotice) {
        openNotice(
            checkinPlayer = checkinPlayer,
            onOpenRoute = onOpenRoute,
            uriHandler = uriHandler,
            navigationNotice = navigationNotice,
            isCheckinPlaying = isCheckinPlaying,
            uiState = uiState,
            viewModel = viewModel,
            notice = notice,
        )
    }
}
