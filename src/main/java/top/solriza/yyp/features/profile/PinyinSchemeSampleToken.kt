/*
 * Holds sample text paired with its pinyin, visible only within this file.
 */
package top.solriza.yyp.features.profile

private data class PinyinSchemeSampleToken(
    val text: String,
    val pinyin: String
)
