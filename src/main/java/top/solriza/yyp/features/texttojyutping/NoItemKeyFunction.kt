/*
 * Key function that gives every item a null key, whatever the item is.
 */
package top.solriza.yyp.features.texttojyutping

private object NoItemKeyFunction : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
