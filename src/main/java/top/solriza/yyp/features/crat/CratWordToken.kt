/*
 * Pairs a word's text with its pinyin; id is text-pinyin joined.
 */
package top.solriza.yyp.features.crat

data class CratWordToken(
    val text: String,
    val pinyin: String
) {
    val id: String = "$text-$pinyin"
}
