/*
 * Function object that forwards each route to openRoute along with the captured nav controller and
 * selected-tab state, so callers supply only the route.
 */
package top.solriza.yyp.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import top.solriza.yyp.core.routing.AppRoute

internal class OpenRouteAction(
    private val navController: NavHostController,
    private val selectedTab: MutableState<AppTab>,
) : (AppRoute) -> Unit {
    override fun invoke(route: AppRoute) = openRoute(
        navController = navController,
        selectedTab = selectedTab,
        route = route,
    )
}
