/*
 * Resolves a content type per grid index by applying contentType to items at that index; the boxed
 * index is cast to Number and truncated, so 2.7 reads items[2].
 */
package top.solriza.yyp.features.texttojyutping

class SavedItemIndexContentType : (Any?) -> Any? {

    private lateinit var items: List<*>

    private lateinit var contentType: (Any?) -> Any?

    constructor(contentType: (Any?) -> Any?, items: List<*>) {
        this.items = items
        this.contentType = contentType
    }

    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
