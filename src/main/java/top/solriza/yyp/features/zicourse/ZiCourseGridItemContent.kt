/*
 * Renders the grid cell at an index as a course card whose click passes the session, the
 * product-path callback and the shared locked-course state to openCourse.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

class ZiCourseGridItemContent(
    private val items: List<Any?>,
    private val session: AuthSession?,
    private val onOpenProductPath: (String) -> Unit,
    private val lockedCourse: MutableState<ZiCourseItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a ZiCourseItem, and an
        // out-of-range index also throws.
        val course = items[index] as ZiCourseItem
        ZiCourseIOSCourseCard(
            course = course,
            onClick = {
                openCourse(
                    session = session,
                    onOpenProductPath = onOpenProductPath,
                    lockedCourse = lockedCourse,
                    course = course,
                )
            },
        )
    }
}
