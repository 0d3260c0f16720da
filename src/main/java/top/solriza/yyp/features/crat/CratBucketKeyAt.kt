/*
 * Turns a per-item key function into a key lookup by list index.
 */
package top.solriza.yyp.features.crat

class CratBucketKeyAt(
    private val key: (CratBucketItem) -> Any,
    private val items: List<CratBucketItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
