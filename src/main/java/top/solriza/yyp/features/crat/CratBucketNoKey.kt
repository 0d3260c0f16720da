/*
 * Item function that returns null for any input it is given.
 */
package top.solriza.yyp.features.crat

object CratBucketNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
