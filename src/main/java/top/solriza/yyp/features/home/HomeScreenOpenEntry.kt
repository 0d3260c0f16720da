/*
 * Bundles the check-in player, route callback, playback and navigation-notice state and the view
 * model into one callback taking a HomeEntry, which hands them all to openEntry on each call. The
 * MutableState fields are passed as state holders, not values, so openEntry can change them for
 * the screen.
 */
package top.solriza.yyp.features.home

import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.routing.AppRoute

private class HomeScreenOpenEntry(
    private val checkinPlayer: RemoteSpeechAudioPlayer,
    private val onOpenRoute: (AppRoute) -> Unit,
    private val isCheckinPlaying: MutableState<Boolean>,
    private val navigationNotice: MutableState<String?>,
    private val viewModel: HomeViewModel,
) : (HomeEntry) -> Unit {
    override fun invoke(entry: HomeEntry) {
        openEntry(
            checkinPlayer = checkinPlayer,
            onOpenRoute = onOpenRoute,
            isCheckinPlaying = isCheckinPlaying,
            navigationNotice = navigationNotice,
            viewModel = viewModel,
            entry = entry,
        )
    }
}
