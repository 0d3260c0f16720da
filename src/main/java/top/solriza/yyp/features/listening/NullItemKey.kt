/*
 * A function object that ignores its argument and always returns null.
 */
package top.solriza.yyp.features.listening

private object NullItemKey : (Any) -> Any? {
    override fun invoke(value: Any): Any? = null
}
