/*
 * Turns raw route strings into a canonical product path through AppRoutes, returning empty when
 * the input does not resolve. It also compares two paths after canonicalizing both. A resolved
 * target without a route still canonicalizes when the normalized input equals the profile path.
 */
@file:JvmName("AppMediaNavigationKt")

package top.solriza.yyp.core.media

import top.solriza.yyp.core.routing.AppRoutes

fun canonicalMediaProductPath(rawPath: String): String {
    val target = AppRoutes.resolveNavigationTarget(rawPath) ?: return ""
    return target.route?.productPath
        ?: AppRoutes.normalize(rawPath).takeIf { it == AppRoutes.profile.productPath }
        ?: ""
}

fun mediaProductPathsMatch(currentPath: String, requestedPath: String): Boolean {
    val canonicalCurrentPath = canonicalMediaProductPath(currentPath)
    val canonicalRequestedPath = canonicalMediaProductPath(requestedPath)
    // Two blank results never count as a match.
    return canonicalCurrentPath.isNotBlank() &&
        canonicalCurrentPath == canonicalRequestedPath
}
