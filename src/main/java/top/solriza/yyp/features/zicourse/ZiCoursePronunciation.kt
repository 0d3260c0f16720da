/*
 * Parses one pronunciation entry from JSON, reading text fields with the flexible string helper
 * and building word examples from an optional array.
 */
package top.solriza.yyp.features.zicourse

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class ZiCoursePronunciation(
  val pinyin: String,
  val initials: String,
  val finals: String,
  val tone: String,
  val commonWords: String,
  val wordExamples: List<ZiCourseWordExample>,
) {
  companion object {
    fun fromJson(json: JSONObject): ZiCoursePronunciation {
      return ZiCoursePronunciation(
        pinyin = json.optFlexibleString("pinyin"),
        initials = json.optFlexibleString("initials"),
        finals = json.optFlexibleString("finals"),
        tone = json.optFlexibleString("tone"),
        commonWords = json.optFlexibleString("commonWords"),
        wordExamples = json.optJSONArray("wordExamples")
          .jsonObjects()
          .map(ZiCourseWordExample.Companion::fromJson)
          .filter { it.word.isNotBlank() },
      )
    }

    /**
     * Shared value with all text fields empty and no word examples.
     */
    val Empty: ZiCoursePronunciation = ZiCoursePronunciation(
      pinyin = "",
      initials = "",
      finals = "",
      tone = "",
      commonWords = "",
      wordExamples = emptyList(),
    )
  }
}
