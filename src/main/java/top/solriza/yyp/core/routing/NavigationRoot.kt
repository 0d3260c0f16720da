package top.solriza.yyp.core.routing

/**
 * AppNavigationTarget pairs one of these with an optional route.
 */
internal enum class NavigationRoot {
    Home,
    Profile,
}
