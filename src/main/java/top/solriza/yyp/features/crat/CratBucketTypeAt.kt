/*
 * Turns a per-item content type function into a lookup by list index.
 */
package top.solriza.yyp.features.crat

class CratBucketTypeAt(
    private val contentType: (CratBucketItem) -> Any?,
    private val items: List<CratBucketItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
