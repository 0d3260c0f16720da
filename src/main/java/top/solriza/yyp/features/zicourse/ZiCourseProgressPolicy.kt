/*
 * Maps a day's item range and the last learned index to locked, current or completed access, and
 * gates exam submission.
 */
package top.solriza.yyp.features.zicourse

object ZiCourseProgressPolicy {
  fun dayAccess(start: Int, count: Int, lastLearnedIndex: Int): ZiCourseDayAccess {
    if (start < 0 || count <= 0) return ZiCourseDayAccess.Locked
    if (lastLearnedIndex >= start + count - 1) return ZiCourseDayAccess.Completed
    // For example, start 5, count 5 and last 4 fail the completed check (4 < 9), then 5 <= 5 gives
    // Current.
    if (start <= maxOf(0, lastLearnedIndex + 1)) return ZiCourseDayAccess.Current
    return ZiCourseDayAccess.Locked
  }

  fun canSubmitExam(index: Int, lastLearnedIndex: Int): Boolean {
    return index >= 0 && index == lastLearnedIndex + 1
  }
}
