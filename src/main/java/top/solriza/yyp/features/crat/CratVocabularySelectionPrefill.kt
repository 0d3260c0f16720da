/*
 * Holds the selected words and their readings as newline-joined text.
 */
package top.solriza.yyp.features.crat

data class CratVocabularySelectionPrefill(
    val words: String,
    val pinyin: String,
)
