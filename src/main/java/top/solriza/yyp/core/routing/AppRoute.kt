/*
 * Describes one in-app destination by product path, route group and login requirement. Its title
 * comes from either a literal string or a string resource.
 */
package top.solriza.yyp.core.routing

import top.solriza.yyp.core.localization.AppStrings

/**
 * Both public constructors lead here, each leaving one title source unset. Data-class equality
 * compares every field, including the query part of productPath.
 */
data class AppRoute private constructor(
    val productPath: String,
    private val literalTitle: String,
    val group: RouteGroup,
    val requiresLogin: Boolean,
    private val titleResource: Int,
) {
    constructor(
        productPath: String,
        title: String,
        group: RouteGroup,
        requiresLogin: Boolean = false,
    ) : this(productPath, title, group, requiresLogin, 0)

    constructor(
        productPath: String,
        titleResource: Int,
        group: RouteGroup,
        requiresLogin: Boolean = false,
    ) : this(productPath, "", group, requiresLogin, titleResource)

    /**
     * Drops any query string, so "/checkin/list?page=2" gives "/checkin/list".
     */
    val pathOnly: String
        get() = productPath.substringBefore("?")

    // A zero resource means the route carries a literal title.
    val title: String
        get() = if (titleResource == 0) {
            literalTitle
        } else {
            // The resource is looked up through AppStrings on each read rather than stored.
            AppStrings.get(titleResource)
        }

    /**
     * Passes the full productPath, query included, to AppRoutes.queryValue.
     */
    fun queryValue(name: String): String? = AppRoutes.queryValue(name, productPath)
}
