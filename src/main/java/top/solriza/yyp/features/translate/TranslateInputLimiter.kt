/*
 * Measures and truncates translation input by counting only characters that are neither whitespace
 * nor Unicode punctuation, so spaces and marks are free against a limit.
 */
package top.solriza.yyp.features.translate

internal object TranslateInputLimiter {
    /**
     * Counts every character except whitespace and punctuation.
     */
    fun effectiveCount(text: String): Int = text.count(::shouldCount)

    fun limitedText(text: String, limit: Int): String {
        if (limit <= 0) return ""

        return buildString {
            var effectiveCount = 0
            for (character in text) {
                val shouldCount = shouldCount(character)
                // Uncounted characters past the limit are kept until the next counted one: with
                // limit 2, "ab, c" becomes "ab, ".
                if (shouldCount && effectiveCount >= limit) break
                append(character)
                if (shouldCount) effectiveCount += 1
            }
        }
    }

    private fun shouldCount(character: Char): Boolean =
        !character.isWhitespace() && !isPunctuation(character)

    /**
     * Uses the Java general category, so symbols such as currency or math signs still count.
     */
    private fun isPunctuation(character: Char): Boolean = when (Character.getType(character)) {
        Character.CONNECTOR_PUNCTUATION.toInt(),
        Character.DASH_PUNCTUATION.toInt(),
        Character.START_PUNCTUATION.toInt(),
        Character.END_PUNCTUATION.toInt(),
        Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
        Character.FINAL_QUOTE_PUNCTUATION.toInt(),
        Character.OTHER_PUNCTUATION.toInt() -> true
        else -> false
    }
}
