/*
 * Pairs preview text with its pinyin and optional surrounding punctuation.
 */
package top.solriza.yyp.features.profile

internal data class ReadingFontSizePreviewToken(
    val text: String,
    val pinyin: String,
    val leadingPunctuation: String = "",
    val trailingPunctuation: String = ""
)
