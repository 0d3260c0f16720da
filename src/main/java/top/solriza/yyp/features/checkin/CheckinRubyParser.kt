/*
 * Parses text in which a character is followed directly by its reading in parentheses into rows of
 * CheckinRubyToken. parse splits the source into lines and keeps each row that yields tokens.
 * parseLine scans a line for successive '(' ... ')' pairs and attaches each reading to the last
 * non-punctuation character before '(', which splitAnnotatedPrefix picks out. Every other
 * character becomes its own token with an empty pronunciation and whitespace is skipped.
 * Punctuation is folded onto neighbouring tokens instead of becoming a token.
 */
package top.solriza.yyp.features.checkin

/**
 * 注音串形如「距(jyu5)离(ji4)最(zeoi3)远(jyun5)四个(go3)字(zi6)」：
 * 汉字与注音紧挨在一起、注音一律包在圆括号里，解析即逐段找最近的 "(...)" 配对。
 */
object CheckinRubyParser {
    /** 标点挂到前一个注音项的 trailingPunctuation；行首的标点则作为下一项的 leadingPunctuation。 */
    private val punctuationCharacters = (
        "，。！？、；：,.!?;:\"“”‘’（）()《》〈〉【】[]…-—"
        ).toSet()

    fun parse(source: String): List<CheckinRubyLine> {
        if (source.isBlank()) return emptyList()
        val lines = ArrayList<CheckinRubyLine>()
        // Rows keep their source index, so blank lines leave gaps in CheckinRubyLine.row.
        source.lines().forEachIndexed { rowIndex, line ->
            val tokens = parseLine(line = line, row = rowIndex)
            // A row of only whitespace yields no tokens and is left out, so the list can be
            // shorter than the row count.
            if (tokens.isNotEmpty()) {
                lines += CheckinRubyLine(row = rowIndex, tokens = tokens)
            }
        }
        return lines
    }

    private fun parseLine(line: String, row: Int): List<CheckinRubyToken> {
        val tokens = ArrayList<CheckinRubyToken>()
        // Shared by both local helpers and counts only tokens, so punctuation never takes an
        // index; it restarts at 0 on each row.
        var tokenIndex = 0
        var leadingPunctuation = ""

        fun appendPlainText(text: String) {
            text.forEach { character ->
                if (character.isWhitespace()) return@forEach
                if (isPunctuation(character)) {
                    // The last token is replaced by a copy with the mark appended, removed and
                    // re-added so it stays last; with no token yet, the mark waits in
                    // leadingPunctuation for the next one.
                    val lastToken = tokens.removeLastOrNull()
                    if (lastToken != null) {
                        tokens += lastToken.copy(
                            trailingPunctuation = lastToken.trailingPunctuation + character
                        )
                    } else {
                        leadingPunctuation += character
                    }
                } else {
                    // 把未标注的单个字符展开成单字注音项。
                    tokens += CheckinRubyToken(
                        text = character.toString(),
                        //空表示未标注
                        pronunciation = "",
                        paragraphIndex = row,
                        tokenIndex = tokenIndex,
                        leadingPunctuation = leadingPunctuation
                    )
                    leadingPunctuation = ""
                    tokenIndex += 1
                }
            }
        }

        fun appendAnnotatedToken(text: String, reading: String, trailingPunctuation: String) {
            tokens += CheckinRubyToken(
                text = text,
                pronunciation = reading,
                paragraphIndex = row,
                tokenIndex = tokenIndex,
                leadingPunctuation = leadingPunctuation,
                trailingPunctuation = trailingPunctuation
            )
            leadingPunctuation = ""
            tokenIndex += 1
        }

        var cursor = 0
        while (cursor < line.length) {
            val openIndex = line.indexOf('(', cursor)
            // Without another '(' (or, below, without a closing ')'), the rest is plain text: for
            // 好(ho the stray '(' is punctuation trailing 好, and h and o become unannotated tokens.
            if (openIndex < 0) {
                appendPlainText(line.substring(cursor))
                break
            }
            val closeIndex = line.indexOf(')', openIndex + 1)
            if (closeIndex < 0) {
                appendPlainText(line.substring(cursor))
                break
            }

            val prefix = line.substring(cursor, openIndex)
            val reading = line.substring(openIndex + 1, closeIndex).trim()
            val annotatedPrefix = splitAnnotatedPrefix(prefix)
            // An empty or all-punctuation prefix, as in (go3) at line start or ，(go3), has nothing
            // to annotate, so the reading is discarded and only the prefix is kept as plain text.
            if (prefix.isEmpty() || annotatedPrefix == null) {
                appendPlainText(prefix)
                cursor = closeIndex + 1
                continue
            }

            if (annotatedPrefix.plainText.isNotEmpty()) {
                // Example: prefix 四个 before (go3) gives plain token 四 with empty pronunciation,
                // then 个 with reading go3.
                appendPlainText(annotatedPrefix.plainText)
            }
            appendAnnotatedToken(
                text = annotatedPrefix.text,
                reading = reading,
                trailingPunctuation = annotatedPrefix.trailingPunctuation
            )
            cursor = closeIndex + 1
        }

        if (leadingPunctuation.isNotEmpty()) {
            val lastToken = tokens.removeLastOrNull()
            if (lastToken != null) {
                tokens += lastToken.copy(
                    trailingPunctuation = lastToken.trailingPunctuation + leadingPunctuation
                )
            } else {
                // A row holding only punctuation still produces one token whose text is all of its
                // marks.
                tokens += CheckinRubyToken(
                    text = leadingPunctuation,
                    pronunciation = "",
                    paragraphIndex = row,
                    tokenIndex = tokenIndex
                )
            }
        }

        return tokens
    }

    private fun splitAnnotatedPrefix(prefix: String): AnnotatedPrefix? {
        // 行内注音常带着标点（逗号、顿号等）一起夹在汉字与下一段括号之间，这里把"标点"与"真正的注音本体"拆开，后者才去挂 reading。
        val characters = prefix.toList()
        if (characters.isEmpty()) return null

        // Walks back over punctuation just before '(' so the reading lands on a real character;
        // for 字，(zi6) that is 字, with ， as its trailingPunctuation.
        var annotatedEnd = characters.lastIndex
        while (annotatedEnd >= 0 && isPunctuation(characters[annotatedEnd])) {
            annotatedEnd -= 1
        }
        if (annotatedEnd < 0) return null

        val plainText = if (annotatedEnd > 0) {
            characters.subList(0, annotatedEnd).joinToString(separator = "")
        } else {
            ""
        }
        val trailingPunctuation = if (annotatedEnd + 1 < characters.size) {
            characters.subList(annotatedEnd + 1, characters.size).joinToString(separator = "")
        } else {
            ""
        }

        return AnnotatedPrefix(
            plainText = plainText,
            text = characters[annotatedEnd].toString(),
            trailingPunctuation = trailingPunctuation
        )
    }

    private fun isPunctuation(character: Char): Boolean {
        return character in punctuationCharacters
    }

    private data class AnnotatedPrefix(
        val plainText: String,
        val text: String,
        val trailingPunctuation: String
    )
}
