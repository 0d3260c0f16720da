/*
 * Maps category aliases to canonical keys, subtitle preference keys and localised source titles,
 * and reads lenient numeric JSON fields. normalizedCategoryKey feeds
 * audioContentSubtitlePreferenceCategoryKey. sourceTitleForCategory repeats the same trim,
 * underscore and lowercase step against its own alias list.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// 将分类别名归一为标准分类键。
internal fun normalizedCategoryKey(value: String): String =
    value.trim().replace("_", "-").lowercase().let {
        // Matching runs on the trimmed, hyphenated, lowercased value, so "Daily_Voice" matches as
        // "daily-voice". Unknown values pass through in that normalised form.
        when (it) {
            "daily-voice", "voice", "\u6bcf\u65e5\u7ca4\u542c", "\u7ca4\u8bed\u9e21\u6c64" -> "daily-voice"
            "book", "cantonese-book", "cantonese-books", "\u7ca4\u6587\u8bfb\u672c" -> "book"
            "\u53e4\u8bd7\u8bcd" -> "poetry"
            else -> it
        }
    }

/** The same normalisation as [normalizedCategoryKey], as an extension. */
@JvmName("normalizedCategoryKeyOf")
internal fun String.normalizedCategoryKey(): String = normalizedCategoryKey(this)

/**
 * Uses the first candidate that normalises to non-blank, so ("", "cantonese_book") goes to "book"
 * and then "cantonese_books". Unknown keys get hyphens turned back into underscores, and all-blank
 * input returns "".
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
 * Takes the first present, non-null field. Numbers are truncated, and strings are parsed as
 * doubles and then truncated, so " 12.9 " gives 12. Other types or unparseable text move on to the
 * next name, and 0 is returned if nothing matches.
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

/**
 * The alias list differs from normalizedCategoryKey, adding "daily-voice-collection" and the two
 * crat collections. A null result lets AudioContentListQuery fall back to its own title.
 */
fun sourceTitleForCategory(value: String): String? = when (value.trim().replace("_", "-").lowercase()) {
    "book", "cantonese-book", "cantonese-books", "\u7ca4\u6587\u8bfb\u672c" -> AppStrings.get(R.string.media_f4f66aa1f8e3)
    "voice", "daily-voice", "daily-voice-collection", "\u7ca4\u8bed\u9e21\u6c64", "\u6bcf\u65e5\u7ca4\u542c" -> AppStrings.get(R.string.media_00f100232fd7)
    "poetry", "\u53e4\u8bd7\u8bcd" -> AppStrings.get(R.string.media_51e3fdd4c2e2)
    "crat-written-collection" -> AppStrings.get(R.string.media_3270325b8016)
    "crat-spoken-collection" -> AppStrings.get(R.string.media_34f61a618e63)
    else -> null
}
