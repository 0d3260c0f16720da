/*
 * Holds three lesson strings and an id that joins them with hyphens.
 */
package top.solriza.yyp.features.learningbasics

data class BeginnerLessonItem(
    val c: String,
    val j: String,
    val p: String
) {
    val id: String = "$c-$j-$p"
}
