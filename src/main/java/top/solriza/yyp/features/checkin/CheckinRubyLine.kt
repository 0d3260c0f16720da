/*
 * Holds one row of ruby tokens, using the row number as its id and exposing the tokens' joined
 * plain text.
 */
package top.solriza.yyp.features.checkin

import top.solriza.yyp.core.ruby.RubyPinyinScheme

data class CheckinRubyLine(
    val row: Int,
    val tokens: List<CheckinRubyToken>,
) {
    val id: Int get() = row
    val plainText: String get() = tokens.joinToString(separator = "") { it.plainText }

    /**
     * Blank readings are dropped before joining, so the output has no doubled spaces.
     */
    fun pinyinText(pinyinScheme: RubyPinyinScheme): String =
        tokens
            .map { it.displayPinyin(pinyinScheme) }
            .filter { it.isNotBlank() }
            .joinToString(" ")
}
