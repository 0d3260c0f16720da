/*
 * Maps a grid index to the key of the item at that position.
 */
package top.solriza.yyp.features.zicourse

class ZiCourseGridItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
