/*
 * Holds a square crop's left and top offset and side length, plus a target size.
 */
package top.solriza.yyp.features.profile

internal data class ProfileAvatarTransformPlan(
    val cropLeft: Int,
    val cropTop: Int,
    val cropSize: Int,
    val targetSize: Int
)
