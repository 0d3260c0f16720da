/*
 * Closed set of profile actions: two variants carry a product path or URL, and three hold no data.
 */
package top.solriza.yyp.features.profile

sealed interface ProfileAction {
    data class Route(val productPath: String) : ProfileAction
    data class External(val url: String) : ProfileAction
    data object MiniProgramLogin : ProfileAction
    data object DebugSettings : ProfileAction
    data object Logout : ProfileAction
}
