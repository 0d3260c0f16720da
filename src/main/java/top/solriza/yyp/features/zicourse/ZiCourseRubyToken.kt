/*
 * Holds one piece of text with its pinyin and a position.
 */
package top.solriza.yyp.features.zicourse

data class ZiCourseRubyToken(
  val text: String,
  val pinyin: String,
  val position: Int,
)
