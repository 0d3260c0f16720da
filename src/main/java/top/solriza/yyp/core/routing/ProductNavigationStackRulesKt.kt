/*
 * Classifies a route by its path without the query. /checkin and /checkin/detail are detail
 * surfaces, and /checkin/list and /checkin/my are collection surfaces.
 */
@file:JvmName("ProductNavigationStackRulesKt")

package top.solriza.yyp.core.routing

internal fun AppRoute.isCheckinDetailSurface(): Boolean {
    return pathOnly == "/checkin" || pathOnly == "/checkin/detail"
}

internal fun AppRoute.isCheckinCollectionSurface(): Boolean {
    return pathOnly == "/checkin/list" || pathOnly == "/checkin/my"
}
