/*
 * Splits a subtitle token's characters into a leading string and a trailing string, using a fixed
 * set of opening brackets and quotes.
 */
package top.solriza.yyp.features.audio

internal object AudioSubtitlePunctuation {
    private val leadingCharacters = setOf(
        '“', '‘', '『', '「', '﹁', '﹃', '《', '〈', '（', '〔', '【', '(', '[', '{', '<',
    )
    private val trailingCharacters = setOf(
        '。', '，', '！', '？', '：', '；', '”', '’', '』', '」', '﹂', '﹀', '》', '〉', '）', '〕', '】', ')', ']', '}',
        '、', '·', '—', '-', '…', '～', '!', '?', ':', ';', '.', ',', ' ',
    )

    /**
     * Characters in leadingCharacters go to leading, and every other character goes to trailing,
     * whether or not it is in trailingCharacters. Each part keeps the original order, and empty
     * text gives two empty strings.
     */
    fun split(text: String): SplitPunctuation {
        var leading = ""
        var trailing = ""
        for (character in text) {
            when (character) {
                in leadingCharacters -> leading += character
                in trailingCharacters -> trailing += character
                else -> trailing += character
            }
        }
        return SplitPunctuation(leading = leading, trailing = trailing)
    }
}
