/*
 * Pairs a NavigationRoot with an AppRoute that may be null.
 */
package top.solriza.yyp.core.routing

data class AppNavigationTarget(
    val root: NavigationRoot,
    val route: AppRoute?,
)
