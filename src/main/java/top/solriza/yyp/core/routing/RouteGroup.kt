/*
 * Categories that an AppRoute belongs to, one per route through its group field.
 */
package top.solriza.yyp.core.routing

enum class RouteGroup {
    Checkin,
    Tool,
    Learning,
    Practice,
    Media,
    Profile,
}
