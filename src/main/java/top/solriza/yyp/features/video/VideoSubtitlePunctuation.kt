/*
 * Splits the punctuation around a subtitle token into two parts. The leading part is the run of
 * opening marks at the very start. The trailing part is every closing or sentence mark found
 * anywhere after that run.
 */
package top.solriza.yyp.features.video

internal data class VideoSubtitlePunctuation(
    val leading: String,
    val trailing: String
) {
    companion object {
        private val LeadingMarks = setOf('“', '‘', '「', '『', '（', '(', '《', '〈', '【')
        private val TrailingMarks = setOf(
            '，',
            '。',
            '！',
            '？',
            '；',
            '：',
            '、',
            ',',
            '.',
            '!',
            '?',
            ';',
            ':',
            '”',
            '’',
            '」',
            '』',
            '）',
            ')',
            '》',
            '〉',
            '】'
        )

        /**
         * "(a,b)" gives leading "(" and trailing ",)". Letters are dropped, a mark in the middle
         * counts as trailing, and empty input yields two empty strings.
         */
        fun split(raw: String): VideoSubtitlePunctuation {
            val leading = raw.takeWhile { character -> character in LeadingMarks }
            val trailing = raw.drop(leading.length)
                .filter { character -> character in TrailingMarks }
            return VideoSubtitlePunctuation(leading = leading, trailing = trailing)
        }
    }
}
