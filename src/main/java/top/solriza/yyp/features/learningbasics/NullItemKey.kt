/*
 * A one-item function that returns null for every item, whatever its value.
 */
package top.solriza.yyp.features.learningbasics

private object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
