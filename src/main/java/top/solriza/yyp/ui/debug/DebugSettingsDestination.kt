/*
 * Exposes debug-settings navigation hooks: an open call and a graph registration. Both bodies are
 * empty, so calling them leaves the controller and graph untouched.
 */
package top.solriza.yyp.ui.debug

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.features.home.HomeViewModel

object DebugSettingsDestination {
    fun open(navController: NavHostController) {
    }

    fun register(
        graph: NavGraphBuilder,
        navController: NavHostController,
        homeViewModel: HomeViewModel,
        session: AuthSession?,
    ) {
    }
}
