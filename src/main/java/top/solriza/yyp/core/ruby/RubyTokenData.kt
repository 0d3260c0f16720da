/*
 * Turns a text and its raw Jyutping string into a display token, optionally respelled in Guangpin.
 * fromRaw first parses the whole trimmed string as one syllable, and if that fails it converts
 * each slash-separated group and each whitespace-separated syllable on its own. Groups holding
 * exactly one parsable syllable become candidates, kept only when there are two or more, and these
 * drive isPolyphone and primaryPinyin.
 */
package top.solriza.yyp.core.ruby

data class RubyTokenData(
    val text: String,
    val displayPinyin: String,
    val pinyinParts: RubyTokenParts?,
    val alternativeTokens: List<RubyTokenCandidate>
) {
    val hasPinyin: Boolean
        get() = displayPinyin.isNotBlank() || alternativeTokens.isNotEmpty()

    /**
     * Through fromRaw the candidate list is empty or has two or more entries, so this is true
     * exactly when candidates exist.
     */
    val isPolyphone: Boolean
        get() = alternativeTokens.size > 1

    /**
     * Prefers the first candidate's raw, unconverted spelling; otherwise uses the first syllable
     * of the first group of displayPinyin, already in the chosen scheme, so "hou2 / hou6" gives
     * "hou2".
     */
    val primaryPinyin: String
        get() = alternativeTokens.firstOrNull()?.rawPinyin
            ?: splitAlternativeGroups(displayPinyin).firstOrNull()?.let { splitPronunciationTokens(it).firstOrNull() }
            ?: ""

    companion object {
        fun fromRaw(
            text: String,
            rawPinyin: String,
            pinyinScheme: RubyPinyinScheme = RubyPinyinScheme.JYUTPING
        ): RubyTokenData {
            val normalizedText = text.trim()
            val normalizedPinyin = rawPinyin.trim()
            val parts = RubyJyutpingParser.parseToken(normalizedPinyin).convert(pinyinScheme)
            // When the whole string fails to parse as one syllable, each syllable is converted
            // separately instead.
            val displayPinyin = parts?.format() ?: formatDisplayPinyin(normalizedPinyin, pinyinScheme)
            // A group is dropped unless it has exactly one syllable that parses, so "ngo5 dei6 /
            // x" yields no candidates.
            val alternatives = splitAlternativeGroups(normalizedPinyin).mapNotNull { group ->
                val alternative = splitPronunciationTokens(group).singleOrNull() ?: return@mapNotNull null
                val alternativeParts = RubyJyutpingParser.parseToken(alternative).convert(pinyinScheme) ?: return@mapNotNull null
                RubyTokenCandidate(
                    rawPinyin = alternative,
                    displayPinyin = alternativeParts.format(),
                    parts = alternativeParts
                )
            }

            return RubyTokenData(
                text = normalizedText,
                displayPinyin = displayPinyin,
                pinyinParts = parts,
                alternativeTokens = if (alternatives.size > 1) alternatives else emptyList()
            )
        }

        /**
         * Blank groups are dropped, so "a / b//" gives [a, b] and an empty string gives an empty
         * list.
         */
        fun splitAlternativeGroups(rawPinyin: String): List<String> {
            return rawPinyin
                .split('/')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }

        /**
         * Runs of Character.isWhitespace characters separate syllables, and the empty piece left
         * by leading whitespace is filtered out.
         */
        fun splitPronunciationTokens(rawPinyin: String): List<String> {
            return rawPinyin
                .split(Regex("""\p{javaWhitespace}+"""))
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }

        /**
         * The final is converted first because the initial's spelling depends on it. Traced for
         * initial z, final yu, tone 1: yu becomes ü, z becomes j before ü, and after j the ü is
         * written u, giving ju1.
         */
        private fun RubyTokenParts?.convert(pinyinScheme: RubyPinyinScheme): RubyTokenParts? {
            if (this == null) return null
            if (pinyinScheme == RubyPinyinScheme.JYUTPING) return this

            val final = convertGuangpinFinal(finalPart)
            // Before ü/i finals, the c/s/z initials are written q/x/j
            val convertedInitial = convertGuangpinInitial(initial).let { guangpinInitial ->
                if (final.startsWith("ü") || final.startsWith("i")) {
                    when (guangpinInitial) {
                        "c" -> "q"
                        "s" -> "x"
                        "z" -> "j"
                        else -> guangpinInitial
                    }
                } else {
                    guangpinInitial
                }
            }
            // This also covers y from Jyutping j, so jyu becomes yu.
            val normalizedFinal = if (convertedInitial in setOf("j", "q", "x", "y")) {
                final.replace("ü", "u")
            } else {
                final
            }

            return RubyTokenParts(
                initial = convertedInitial,
                finalPart = normalizedFinal,
                tone = tone
            )
        }

        /**
         * Initials other than j, gw and kw keep their Jyutping spelling.
         */
        private fun convertGuangpinInitial(initial: String): String {
            return when (initial) {
                "j" -> "y"
                "gw" -> "gu"
                "kw" -> "ku"
                else -> initial
            }
        }

        /**
         * Finals absent from the table, such as i or o, pass through unchanged.
         */
        private fun convertGuangpinFinal(finalPart: String): String {
            return guangpinFinals[finalPart] ?: finalPart
        }

        private val guangpinFinals = mapOf(
            "aa" to "a",
            "aai" to "ai",
            "aau" to "ao",
            "aam" to "am",
            "aan" to "an",
            "aang" to "ang",
            "aap" to "ab",
            "aat" to "ad",
            "aak" to "ag",
            "ai" to "ei",
            "au" to "eo",
            "am" to "em",
            "an" to "en",
            "ang" to "eng",
            "ap" to "eb",
            "at" to "ed",
            "ak" to "eg",
            "e" to "é",
            "ei" to "éi",
            "eu" to "éo",
            "em" to "ém",
            "en" to "én",
            "eng" to "éng",
            "ep" to "éb",
            "ek" to "ég",
            "ip" to "ib",
            "it" to "id",
            "ik" to "ig",
            "ok" to "og",
            "ot" to "od",
            "ut" to "ud",
            "uk" to "ug",
            "oe" to "ê",
            "oeng" to "êng",
            "oek" to "êg",
            "oet" to "-",
            "eoi" to "êu",
            "eon" to "ên",
            "eot" to "êd",
            "yu" to "ü",
            "yun" to "ün",
            "yut" to "üd",
        )

        /**
         * Groups are rejoined with " / " and syllables with single spaces, and syllables that do
         * not parse are kept verbatim.
         */
        private fun formatDisplayPinyin(rawPinyin: String, pinyinScheme: RubyPinyinScheme): String {
            return splitAlternativeGroups(rawPinyin).joinToString(" / ") { group ->
                splitPronunciationTokens(group).joinToString(" ") { token ->
                    RubyJyutpingParser.parseToken(token).convert(pinyinScheme)?.format() ?: token
                }
            }
        }

        /**
         * Joins the parts with no separator, so initial j, final u and tone 1 give ju1.
         */
        private fun RubyTokenParts.format(): String {
            return "${initial}${finalPart}${tone}"
        }
    }
}
