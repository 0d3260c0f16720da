/*
 * Holds one pronunciation string and its meaning.
 */
package top.solriza.yyp.features.jyutping

data class JyutpingEntry(
    val pinyin: String,
    val meaning: String
)
