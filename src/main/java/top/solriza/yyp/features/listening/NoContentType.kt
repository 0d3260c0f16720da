/*
 * Content-type function that returns null for every item it receives.
 */
package top.solriza.yyp.features.listening

internal object NoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
