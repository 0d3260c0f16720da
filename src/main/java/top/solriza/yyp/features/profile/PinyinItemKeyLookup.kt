/*
 * Turns a grid index into the key computed for the item there.
 */
package top.solriza.yyp.features.profile

internal class PinyinItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
