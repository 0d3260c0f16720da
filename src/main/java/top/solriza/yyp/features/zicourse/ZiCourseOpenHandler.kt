/*
 * Wraps openCourse as a one-argument function: the session, product-path callback and shared
 * locked-course state are fixed at construction, so callers pass only the course.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

class ZiCourseOpenHandler(
    private val session: AuthSession?,
    private val onOpenProductPath: (String) -> Unit,
    private val lockedCourse: MutableState<ZiCourseItem?>,
) : (ZiCourseItem) -> Unit {
    override fun invoke(course: ZiCourseItem) {
        openCourse(
            session = session,
            onOpenProductPath = onOpenProductPath,
            lockedCourse = lockedCourse,
            course = course,
        )
    }
}
