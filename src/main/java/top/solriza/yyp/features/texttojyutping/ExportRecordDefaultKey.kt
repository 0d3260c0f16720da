/*
 * Function that ignores its argument and always returns null.
 */
package top.solriza.yyp.features.texttojyutping

object ExportRecordDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
