/*
 * Holds a day number, a start value and that day's list of characters.
 */
package top.solriza.yyp.features.zicourse

data class ZiCourseDayGroup(
    val day: Int,
    val start: Int,
    val characters: List<String>,
)
