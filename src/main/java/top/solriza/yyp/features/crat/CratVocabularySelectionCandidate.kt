/*
 * Immutable value describing one selectable vocabulary entry by id, word and pinyin.
 */
package top.solriza.yyp.features.crat

data class CratVocabularySelectionCandidate(
    val id: String,
    val word: String,
    val pinyin: String
)
