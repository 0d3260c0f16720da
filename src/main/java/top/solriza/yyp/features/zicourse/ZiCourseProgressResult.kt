/*
 * Parses a progress reply from JSON into the last learned index and a finish flag.
 */
package top.solriza.yyp.features.zicourse

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt

data class ZiCourseProgressResult(
  val lastLearnedIndex: Int?,
  val isFinish: Boolean,
) {
  companion object {
    fun fromJson(json: JSONObject): ZiCourseProgressResult {
      return ZiCourseProgressResult(
        lastLearnedIndex = if (json.has("lastLearnedIdx") && !json.isNull("lastLearnedIdx")) {
          json.optFlexibleInt("lastLearnedIdx")
        } else {
          null
        },
        isFinish = json.optFlexibleBoolean("isFinish"),
      )
    }
  }
}
