package top.solriza.yyp.features.audio

import org.json.JSONObject

// 将分类别名归一为标准分类键。
internal fun normalizedCategoryKey(value: String): String =
    value.trim().replace("_", "-").lowercase().let {
        // Input is trimmed, underscores become hyphens and it is lowercased before matching, so
        // "Daily_Voice" maps to "daily-voice". Unknown values pass through normalized.
        when (it) {
            "daily-voice", "voice", "\u6bcf\u65e5\u7ca4\u542c", "\u7ca4\u8bed\u9e21\u6c64" -> "daily-voice"
            "book", "cantonese-book", "cantonese-books", "\u7ca4\u6587\u8bfb\u672c" -> "book"
            "\u53e4\u8bd7\u8bcd" -> "poetry"
            else -> it
        }
    }

/**
 * The first candidate that normalizes to non-blank decides, in underscore form, e.g.
 * "cantonese-books" gives "cantonese_books". Empty when none qualify.
 */
fun audioContentSubtitlePreferenceCategoryKey(vararg candidates: String): String {
    for (candidate in candidates) {
        val normalized = normalizedCategoryKey(candidate)
        if (normalized.isBlank()) continue
        return when (normalized) {
            "daily-voice" -> "daily_voice"
            "book" -> "cantonese_books"
            else -> normalized.replace("-", "_")
        }
    }
    return ""
}

/**
 * The first present non-null number or numeric string wins, and fractions truncate, so "12.9"
 * gives 12. Unparseable values fall through to the next name. Returns 0 when nothing matches.
 */
internal fun JSONObject.flexibleLong(vararg names: String): Long {
    for (name in names) {
        if (!has(name) || isNull(name)) continue
        val value = opt(name)
        when (value) {
            is Number -> return value.toLong()
            is String -> value.trim().toDoubleOrNull()?.let { return it.toLong() }
        }
    }
    return 0L
}
