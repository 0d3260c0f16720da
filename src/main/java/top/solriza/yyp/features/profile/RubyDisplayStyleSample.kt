/*
 * Pairs sample text with its pinyin; only this file can use it.
 */
package top.solriza.yyp.features.profile

private data class RubyDisplayStyleSample(
    val text: String,
    val pinyin: String
)
