/*
 * Content-type function that gives null whatever item it is passed.
 */
package top.solriza.yyp.features.vocabulary

private object CompactVocabularyNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
