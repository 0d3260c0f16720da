/*
 * Splits one Jyutping syllable into initial, final and tone digit, trimming and lowercasing it
 * first and returning null for blank or unmatched input.
 */
package top.solriza.yyp.core.ruby

import kotlin.text.RegexOption

object RubyJyutpingParser {
    private val tokenExpression = Regex(
        """^(b|p|m|f|d|t|n|l|g|k|h|z|c|s|j|gw|kw|ng|w)?(aa|aai|aau|aam|aan|aang|aap|aat|aak|ai|au|am|an|ang|ap|at|ak|e|ei|eu|em|eng|ep|ek|i|iu|im|in|ing|ip|it|ik|o|oi|ou|on|ong|ot|ok|oe|oeng|oek|eoi|eon|eot|u|ui|un|ung|ut|uk|yu|yun|yut|m|ng)(\d)$""",
        RegexOption.IGNORE_CASE,
    )

    fun parseToken(token: String): RubyTokenParts? {
        val normalized = token.trim().lowercase()
        if (normalized.isEmpty()) return null
        // The whole string must match. Initials are tried before falling back to none, so "gwong2"
        // gives gw/ong/2 and "m4" gives an empty initial with final m.
        val match = tokenExpression.matchEntire(normalized) ?: return null
        return RubyTokenParts(
            initial = match.groupValues[1],
            finalPart = match.groupValues[2],
            tone = match.groupValues[3],
        )
    }
}
