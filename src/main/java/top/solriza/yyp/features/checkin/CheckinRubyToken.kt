package top.solriza.yyp.features.checkin

import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenData

/**
 * One word of a check-in card: its characters, its jyutping as the server sent it (alternatives
 * split by "/"), and its place in the card. Punctuation around the word is kept apart from the
 * text, so the ruby view shows it beside the characters and word audio never includes it.
 */
data class CheckinRubyToken(
    val text: String,
    val pronunciation: String,
    val paragraphIndex: Int,
    val tokenIndex: Int,
    val leadingPunctuation: String = "",
    val trailingPunctuation: String = "",
    val sourceId: String = "",
) {
    /**
     * The word's own id from the card when it has one, else its position, so the word player's
     * currentTokenId matches exactly one token on screen.
     */
    val id: String
        get() = sourceId.ifBlank { "$paragraphIndex-$tokenIndex" }

    /** The word as read in plain text, punctuation included. */
    val plainText: String
        get() = "$leadingPunctuation$text$trailingPunctuation"

    /** The first reading only: "hou2/hou3" gives "hou2"; blank when the word has no jyutping. */
    val primaryPinyin: String
        get() = pronunciation.substringBefore("/").trim()

    fun displayPinyin(pinyinScheme: RubyPinyinScheme): String =
        RubyTokenData.fromRaw(text, pronunciation, pinyinScheme).displayPinyin
}
