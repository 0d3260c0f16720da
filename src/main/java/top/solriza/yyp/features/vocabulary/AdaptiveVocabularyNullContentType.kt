/*
 * Content-type function that returns null for any item it receives.
 */
package top.solriza.yyp.features.vocabulary

private object AdaptiveVocabularyNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
