/*
 * Function that maps a vocabulary entry to its uuid string.
 */
package top.solriza.yyp.features.vocabulary

private object CompactVocabularyUuid : (VocabularyEntry) -> String {
    override fun invoke(item: VocabularyEntry): String = item.uuid
}
