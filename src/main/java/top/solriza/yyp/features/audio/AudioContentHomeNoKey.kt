package top.solriza.yyp.features.audio

// Default key provider for the home list: no item gets an explicit key.
private object AudioContentHomeNoKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, so no item gets an explicit key.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
