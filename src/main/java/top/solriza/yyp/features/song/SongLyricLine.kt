package top.solriza.yyp.features.song

import java.util.Locale

import top.solriza.yyp.core.ruby.RubyTokenData

/**
 * One line of lyrics, with its tokens kept in display order; pronunciationKey follows this order.
 */
data class SongLyricLine(
    val row: Int,
    val sourceIndex: Int,
    val tokens: List<SongLyricToken>
) {
    /**
     * The id is the row, so two lines built with the same row share an id.
     */
    val id: Int get() = row
    val hasContent: Boolean get() = tokens.any { it.hasText }

    // First alternative of each token's pinyin, split into lowercase syllables and joined with "|".
    val pronunciationKey: String get() = tokens
        .flatMap { token ->
            val pinyin = token.pinyin.trim()
            // Tokens with blank pinyin add no syllables, so they leave no empty segment between
            // "|" separators.
            if (pinyin.isEmpty()) {
                emptyList()
            } else {
                // Only the first alternative group is kept, so later alternatives never reach the
                // key.
                val selected = RubyTokenData
                    .splitPronunciationTokens(
                        RubyTokenData
                            .splitAlternativeGroups(pinyin)
                            .firstOrNull()
                            .orEmpty()
                    )
                selected
                    .map { it.trim().lowercase(Locale.ROOT) }
                    .filter { it.isNotEmpty() }
            }
        }
        .joinToString("|")
    // Null when no token has jyutping, so the line has nothing to speak.
    val syntheticSpeechRequest: SongSyntheticSpeechRequest?
        get() = SongSyntheticSpeechRequest.create(pronunciationKey)
}
