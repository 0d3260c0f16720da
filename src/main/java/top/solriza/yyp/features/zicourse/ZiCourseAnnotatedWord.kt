/*
 * Pairs a word's text and jyutping with its list of ruby tokens.
 */
package top.solriza.yyp.features.zicourse

data class ZiCourseAnnotatedWord(
    val text: String,
    val jyutping: String,
    val tokens: List<ZiCourseRubyToken>,
)
