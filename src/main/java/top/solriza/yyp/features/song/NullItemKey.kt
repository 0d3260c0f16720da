/*
 * Item function that ignores its argument and always returns null.
 */
package top.solriza.yyp.features.song

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
