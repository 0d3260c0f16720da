package top.solriza.yyp.features.profile

// Default content type for grid items: every item maps to null.
object AdaptiveItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type lets this fit any slot expecting a nullable result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
