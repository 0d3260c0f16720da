/*
 * Lists the two top-level roots, Home and Profile, that a navigation target starts from.
 */
package top.solriza.yyp.core.routing

enum class NavigationRoot {
    Home,
    Profile,
}
