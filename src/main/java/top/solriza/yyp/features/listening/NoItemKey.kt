/*
 * Key function that returns null for every item it receives.
 */
package top.solriza.yyp.features.listening

internal object NoItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
