/*
 * Decides whether a translation is short enough for inline Jyutping: after trimming, it must be a
 * single line holding 1 to 20 Han characters.
 */
package top.solriza.yyp.features.translate

internal object TranslateInlineJyutpingPolicy {
    const val MaxInlineHanCharacterCount = 20

    fun isEligible(text: String): Boolean {
        val trimmed = text.trim()
        // Blank text, or any line break left after trimming, rules out inline display.
        if (trimmed.isEmpty() || trimmed.contains('\n') || trimmed.contains('\r')) {
            return false
        }
        val count = hanCharacterCount(trimmed)
        // Non-Han characters don't count, so "hi 你好" counts 2 and passes, while text with no Han
        // characters is rejected.
        return count in 1..MaxInlineHanCharacterCount
    }

    fun shouldAutomaticallyAnnotate(
        text: String,
        targetLanguage: TranslateLanguage,
        isPrimaryResult: Boolean,
        preferenceEnabled: Boolean
    ): Boolean = preferenceEnabled &&
        isPrimaryResult &&
        targetLanguage == TranslateLanguage.Cantonese &&
        isEligible(text)

    fun hanCharacterCount(text: String): Int = text.count { isHanCharacter(it) }

    // CJK Extension A, CJK Unified Ideographs and CJK Compatibility Ideographs.
    private fun isHanCharacter(character: Char): Boolean = character in '\u3400'..'\u4DBF' ||
        character in '\u4E00'..'\u9FFF' ||
        character in '\uF900'..'\uFAFF'
}
