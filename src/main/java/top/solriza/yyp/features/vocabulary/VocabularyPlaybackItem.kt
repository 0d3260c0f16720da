/*
 * One playable segment: its original segment index, word and jyutping.
 */
package top.solriza.yyp.features.vocabulary

data class VocabularyPlaybackItem(
    val segmentIndex: Int,
    val word: String,
    val jyutping: String,
)
