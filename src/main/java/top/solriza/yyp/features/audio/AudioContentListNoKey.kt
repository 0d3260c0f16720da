package top.solriza.yyp.features.audio

// Default key provider for the list grid: no item gets an explicit key.
private object AudioContentListNoKey : (Any?) -> Nothing? {
    /**
     * Always returns null whatever it is given, so grid items carry no key.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
