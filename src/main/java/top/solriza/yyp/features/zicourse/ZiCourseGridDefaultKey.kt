/*
 * Key function that returns null for every item, whatever is passed in.
 */
package top.solriza.yyp.features.zicourse

object ZiCourseGridDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
