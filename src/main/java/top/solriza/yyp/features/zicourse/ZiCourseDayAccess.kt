/*
 * Marks a course day as completed, current or locked.
 */
package top.solriza.yyp.features.zicourse

enum class ZiCourseDayAccess {
    Completed,
    Current,
    Locked,
}
