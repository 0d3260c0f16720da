/*
 * Builds relative route strings for the course detail and learning screens, passing their
 * parameters to a helper that URL-encodes each non-blank value and joins them into a query string.
 */
package top.solriza.yyp.features.zicourse

import java.net.URLEncoder

object ZiCourseRoutes {
  fun detail(courseID: String, readOnly: Boolean = false): String {
    return productPath(
      path = "/course/zi/detail",
      "courseId" to courseID,
      "readonly" to if (readOnly) "1" else "",
    )
  }

  fun learning(
    courseID: String,
    section: Int,
    index: Int,
    readOnly: Boolean,
    learnPerDay: Int,
  ): String {
    return productPath(
      path = "/course/zi/learn",
      "courseId" to courseID,
      "section" to section.coerceAtLeast(0).toString(),
      "index" to if (index < 0) "" else index.toString(),
      "readonly" to if (readOnly) "1" else "",
      "learnPerDay" to if (learnPerDay > 0) learnPerDay.toString() else "",
    )
  }

  private fun productPath(path: String, vararg parameters: Pair<String, String>): String {
    val query = parameters.mapNotNull { (key, rawValue) ->
      val value = rawValue.trim()
      // Blank values are skipped, so readOnly false or learnPerDay 0 adds no key, and with no keys
      // left the path gets no '?'.
      if (value.isEmpty()) return@mapNotNull null
      "${key.encodedQueryComponent()}=${value.encodedQueryComponent()}"
    }.joinToString("&")
    return if (query.isEmpty()) path else "$path?$query"
  }

  private fun String.encodedQueryComponent(): String {
    return URLEncoder.encode(this, "UTF-8").replace("+", "%20") // Spaces become %20 instead of '+'.
  }
}
