/*
 * A key lambda that returns null for every item it is given.
 */
package top.solriza.yyp.features.cantonesebook

object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
