package top.solriza.yyp.core.routing

internal enum class RouteGroup {
    Checkin,
    Tool,
    Learning,
    Practice,
    Media,
    Profile,
}
