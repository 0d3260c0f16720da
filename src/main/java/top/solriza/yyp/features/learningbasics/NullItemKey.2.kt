package top.solriza.yyp.features.learningbasics

/**
 * Gives every item a null key, so no custom key is supplied.
 */
private object NullItemKey : (Any) -> Any? {
    override fun invoke(value: Any): Any? = null
}
