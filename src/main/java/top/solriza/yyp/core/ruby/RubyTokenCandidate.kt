/*
 * Pairs a raw pinyin string and its display form with parsed syllable parts.
 */
package top.solriza.yyp.core.ruby

data class RubyTokenCandidate(
    val rawPinyin: String,
    val displayPinyin: String,
    val parts: RubyTokenParts,
)
