package top.solriza.yyp.features.profile

// Default content type for grid items: every item maps to null.
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * The argument is never read, so any item, including null, is accepted.
     */
    override fun invoke(item: Any?): Any? = null
}
