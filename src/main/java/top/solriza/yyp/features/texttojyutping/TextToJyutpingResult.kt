/*
 * Holds converted text as rows of tokens. It is built either from a versioned JSON payload, whose
 * examples come from an "examples" array or a bare "tokens" array, or from a legacy nested array
 * of word and pin pairs, and contentV2Json turns it back into the versioned form. Edits return new
 * copies rather than changing this one. selectPin finds a token by its row and col, so those
 * indices must match the line ids. replaceWord splices in tokens split locally and then renumbers
 * every row and col so that lookups keep working.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

/**
 * 文本转粤拼的结果：按 row/col 索引的词元行。
 */
data class TextToJyutpingResult(
    val lines: List<TextToJyutpingLine>,
    val normalizedText: String,
    val accessPolicy: TextToJyutpingAccessPolicy,
) {
    /**
     * False when there are no lines or when every line is empty.
     */
    val hasContent: Boolean get() = lines.any { it.tokens.isNotEmpty() }
    /**
     * Joins the first line's words with no separator; if there are no lines or the joined text is
     * blank, a localized fallback string is used instead.
     */
    val title: String get() = lines.firstOrNull()?.tokens?.joinToString("") { it.word }?.trim().orEmpty()
        .ifBlank { AppStrings.get(R.string.learning_text_to_jyutping_playback_34231434) }

    /**
     * Matches the line by id against token.row, then the token by col; if nothing matches, the
     * copy holds the same lines as before.
     */
    fun selectPin(token: TextToJyutpingToken, pin: String): TextToJyutpingResult =
        copy(lines = lines.map { line ->
            if (line.id != token.row) line
            else line.copy(tokens = line.tokens.map { if (it.col == token.col) it.selectedPin(pin) else it })
        })

    /** 替换值会被重新拆分为若干词元；空行会被移除，所有行列随后重新编号。 */
    fun replaceWord(
        token: TextToJyutpingToken,
        value: String,
        pinDictionary: TextToJyutpingPinDictionary = TextToJyutpingPinDictionary.empty,
    ): TextToJyutpingResult {
        // A value that is blank after trimming produces an empty list, so the token is deleted
        // rather than replaced.
        val replacement = localTokens(value.trim(), pinDictionary)
        val nextLines = lines.mapNotNull { line ->
            val tokens = line.tokens.flatMap { item ->
                if (line.id == token.row && item.col == token.col) replacement else listOf(item)
            }
            // Lines left with no tokens are dropped, which is why every row must be renumbered
            // afterwards.
            tokens.takeIf { it.isNotEmpty() }
        }
        // Replacement tokens carry row 0 and cols counted from 0 within the replacement, so the
        // indices are rebuilt from the tokens' final positions.
        return copy(lines = reindexedLines(nextLines))
    }

    fun withAccessPolicy(nextAccessPolicy: TextToJyutpingAccessPolicy): TextToJyutpingResult =
        copy(accessPolicy = nextAccessPolicy)
    fun contentV2Json(): JSONObject = JSONObject()
        .put("version", 2)
        .put("title", title)
        .put("examples", contentV2ExamplesJson())

    fun contentV2ExamplesJson(): JSONArray = JSONArray().apply {
        lines.forEach { line ->
            val tokenArray = JSONArray()
            line.tokens.mapNotNull(::contentTokenJson).forEach(tokenArray::put)
            // Lines whose tokens are all blank are left out, so array positions in the output can
            // differ from line ids.
            if (tokenArray.length() > 0) {
                put(JSONObject().put("title", "").put("tokens", tokenArray))
            }
        }
    }


    companion object {
        /**
         * Opening marks bind to the following token; all other punctuation binds to the preceding
         * one.
         */
        private val openPunctuation = setOf("(", "[", "{", "（", "【", "《", "「", "『", "“", "‘", "〈")

        internal fun fromContentV2(
            contentV2: JSONObject,
            fallbackTitle: String,
            accessPolicy: TextToJyutpingAccessPolicy,
            pinDictionary: TextToJyutpingPinDictionary = TextToJyutpingPinDictionary.empty,
        ): TextToJyutpingResult {
            val examples = contentV2.normalizedExamples()
            val lines = buildList {
                for (row in 0 until examples.length()) {
                    // Rows keep their source array index even when earlier entries are skipped, so
                    // line ids can have gaps here, unlike after replaceWord.
                    val tokenArray = examples.optJSONObject(row)?.optJSONArray("tokens") ?: continue
                    val tokens = buildList {
                        for (col in 0 until tokenArray.length()) {
                            val token = tokenArray.optJSONObject(col)?.toResultToken(row, col, pinDictionary)
                            if (token != null) add(token)
                        }
                    }
                    if (tokens.isNotEmpty()) add(TextToJyutpingLine(row, tokens))
                }
            }
            // The stored title comes from the payload when it is not blank, otherwise from
            // fallbackTitle.
            val title = contentV2.optFlexibleString("title").ifBlank { fallbackTitle }
            return TextToJyutpingResult(lines, title, accessPolicy)
        }

        internal fun fromLegacyContent(
            content: String,
            fallbackTitle: String,
            accessPolicy: TextToJyutpingAccessPolicy,
            pinDictionary: TextToJyutpingPinDictionary = TextToJyutpingPinDictionary.empty,
        ): TextToJyutpingResult {
            // Malformed JSON gives an empty result instead of throwing.
            val contentArray = runCatching { JSONArray(content) }.getOrDefault(JSONArray())
            val lines = buildList {
                for (row in 0 until contentArray.length()) {
                    val line = contentArray.optJSONArray(row) ?: continue
                    val tokens = buildList {
                        for (col in 0 until line.length()) {
                            val token = line.optJSONArray(col) ?: continue
                            // Entries with a blank word are skipped, but the remaining tokens keep
                            // their original col, so cols can have gaps.
                            val word = token.optString(0).trim().takeIf(String::isNotBlank) ?: continue
                            val pin = token.optString(1).trim()
                            add(TextToJyutpingToken.fromBackend(word, listOf(pin), row, col, pinDictionary))
                        }
                    }
                    if (tokens.isNotEmpty()) add(TextToJyutpingLine(row, tokens))
                }
            }
            return TextToJyutpingResult(lines, fallbackTitle, accessPolicy)
        }

        private fun contentTokenJson(token: TextToJyutpingToken): JSONObject? {
            if (token.word.isBlank()) return null
            // Tokens that are not playable are written as punctuation entries carrying their text
            // and a binding direction.
            return if (token.isPlayable) {
                JSONObject()
                    .put("type", "word")
                    .put("roman", token.primaryPin)
                    .put("hanzi", token.word)
                    .put("candidates", JSONArray().apply { token.pins.forEach(::put) })
            } else {
                JSONObject()
                    .put("type", "punct")
                    .put("text", token.word)
                    .put("bind", if (token.word in openPunctuation) "next" else "prev")
            }
        }

        private fun JSONObject.normalizedExamples(): JSONArray {
            // A bare "tokens" array is wrapped as one untitled example, so both payload shapes
            // parse the same way.
            optJSONArray("examples")?.let { return it }
            val tokens = optJSONArray("tokens") ?: return JSONArray()
            return JSONArray().put(JSONObject().put("title", "").put("tokens", tokens))
        }

        private fun JSONObject.toResultToken(
            row: Int,
            col: Int,
            pinDictionary: TextToJyutpingPinDictionary,
        ): TextToJyutpingToken? {
            if (optFlexibleString("type") == "punct") {
                val text = optFlexibleString("text").takeIf(String::isNotBlank) ?: return null
                // A punctuation token uses its own text as its only pin and gets no dictionary
                // lookup.
                return TextToJyutpingToken.fromBackend(text, listOf(text), row, col)
            }
            val word = optFlexibleString("hanzi").takeIf(String::isNotBlank) ?: return null
            val roman = optFlexibleString("roman")
            // roman goes first so it stays the leading pin after distinct; for example, roman
            // "nei5" with candidates "nei5" and "lei5" gives the list nei5, lei5.
            val pins = (listOf(roman) + parsePins(opt("candidates")))
                .map(String::trim)
                .filter(String::isNotBlank)
                .distinct()
            return TextToJyutpingToken.fromBackend(word, pins, row, col, pinDictionary)
        }

        private fun localTokens(
            text: String,
            pinDictionary: TextToJyutpingPinDictionary,
        ): List<TextToJyutpingToken> = buildList {
            // Runs of ASCII word characters build up here and become one token. Each other
            // non-whitespace character becomes a token of its own, and whitespace only ends a run.
            // For example, "hi 你好" gives "hi", "你" and "好" with cols 0, 1 and 2, since col is the
            // list size at the moment of adding.
            val ascii = StringBuilder()
            fun flushAscii() {
                if (ascii.isEmpty()) return
                add(TextToJyutpingToken.fromBackend(ascii.toString(), emptyList(), 0, size, pinDictionary))
                ascii.clear()
            }
            text.forEach { character ->
                when {
                    character.isWhitespace() -> flushAscii()
                    character.isAsciiWordCharacter() -> ascii.append(character)
                    else -> {
                        flushAscii()
                        add(TextToJyutpingToken.fromBackend(character.toString(), emptyList(), 0, size, pinDictionary))
                    }
                }
            }
            flushAscii()
        }

        /**
         * Row and col are taken from list positions, so the ids run from 0 with no gaps.
         */
        private fun reindexedLines(rawLines: List<List<TextToJyutpingToken>>): List<TextToJyutpingLine> =
            rawLines.mapIndexed { row, tokens ->
                TextToJyutpingLine(row, tokens.mapIndexed { col, token -> token.reindexed(row, col) })
            }


        /**
         * Only ASCII counts here, so non-ASCII letters are split one character per token.
         */
        private fun Char.isAsciiWordCharacter(): Boolean = this == '_' ||
            this in '0'..'9' || this in 'A'..'Z' || this in 'a'..'z'
    }
}
