/*
 * Turns a grid index into a key by passing the item at that position to key, so a Long index of 3
 * reads items[3].
 */
package top.solriza.yyp.features.texttojyutping

class ExportRecordIndexKey : (Any?) -> Any? {

    private lateinit var items: List<*>

    private lateinit var key: (Any?) -> Any?

    constructor(key: (Any?) -> Any?, items: List<*>) {
        this.items = items
        this.key = key
    }

    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
