package top.solriza.yyp.features.texttojyutping

// Default content type for lazy list items: none.
internal object SavedListNoKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
