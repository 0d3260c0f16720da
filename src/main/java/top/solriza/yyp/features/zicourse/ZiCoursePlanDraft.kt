/*
 * Carries the edit flag, starting value and user course ID for a course plan.
 */
package top.solriza.yyp.features.zicourse

internal data class ZiCoursePlanDraft(
    val isEdit: Boolean,
    val initialValue: Int,
    val userCourseID: String
)
