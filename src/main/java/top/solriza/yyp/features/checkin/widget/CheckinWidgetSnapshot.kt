/*
 * Holds the check-in content shown by a widget, stores it as JSON and derives display text from
 * it. A snapshot comes either from fromJson, which reads stored text and falls back to an empty
 * snapshot when parsing fails, or from applyingSummary, which copies a CheckinWidgetPayload, trims
 * its fields and stamps the current time. The display properties trim the raw fields, replace
 * blanks with localized placeholders and shorten the headline. The top-level JSONObject helpers
 * read response fields strictly: absent or null keys give empty values, and values of the wrong
 * type throw ApiInvalidResponseException.
 */
package top.solriza.yyp.features.checkin.widget

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiInvalidResponseException
import top.solriza.yyp.core.network.optFlexibleString

internal data class CheckinWidgetSnapshot(
    val date: String,
    val title: String,
    val chinese: String,
    val cantonese: String,
    val sound: String,
    val slowSound: String,
    val vocabularyNames: List<String>,
    val updatedAtMillis: Long
) {
    val displayTitle: String
        get() = title.trim().ifBlank { AppStrings.get(R.string.locale_c75c75c8bc32) }

    val trimmedChinese: String
        get() = chinese.trim()

    val displayChinese: String
        get() = trimmedChinese.ifBlank { AppStrings.get(R.string.locale_c7e1e3c51bad) }

    val displayCantonese: String
        get() = cantonese.trim()

    /**
     * Cantonese takes priority for the headline. When it is blank, the Chinese text or its
     * placeholder is used instead.
     */
    val displayPrimaryText: String
        get() {
            val primary = displayCantonese.ifBlank { displayChinese }
            return primary.widgetHeadlineText()
        }

    /**
     * Empty when the headline already shows the Chinese text, so that text is not repeated.
     * Otherwise the trimmed Chinese text, which may itself be blank.
     */
    val displaySecondaryText: String
        get() = if (displayCantonese.isBlank()) "" else trimmedChinese

    /**
     * Cleans the names like sanitizedVocabularyNames and also keeps at most four. For example, ["
     * a", "a", "", "b", "c", "d", "e"] gives [a, b, c, d].
     */
    val displayVocabularyNames: List<String>
        get() = vocabularyNames
            .map(String::trim)
            .filter(String::isNotEmpty)
            .distinct()
            .take(4)

    val displayDate: String
        get() = date.trim()

    val displayMonthDay: String
        get() = monthDayText(displayDate)

    /**
     * Compares every field except updatedAtMillis. Snapshots that differ only in their timestamp
     * count as the same content, unlike the data-class equals.
     */
    fun hasSameContentAs(other: CheckinWidgetSnapshot): Boolean {
        return date == other.date &&
            title == other.title &&
            chinese == other.chinese &&
            cantonese == other.cantonese &&
            sound == other.sound &&
            slowSound == other.slowSound &&
            vocabularyNames == other.vocabularyNames
    }

    /**
     * The receiver's own fields are not used, so the result depends only on payload and nowMillis.
     * Chinese and Cantonese stay untrimmed because the display properties trim them.
     */
    fun applyingSummary(payload: CheckinWidgetPayload, nowMillis: Long): CheckinWidgetSnapshot {
        val payloadDate = payload.date.trim()
        // A blank date discards the whole payload and gives the empty fallback with a fresh
        // timestamp.
        if (payloadDate.isEmpty()) {
            return fallback.copy(updatedAtMillis = nowMillis)
        }
        return CheckinWidgetSnapshot(
            date = payloadDate,
            title = payload.title.trim(),
            chinese = payload.chinese,
            cantonese = payload.cantonese,
            sound = payload.sound.trim(),
            slowSound = payload.slowSound.trim(),
            vocabularyNames = sanitizedVocabularyNames(payload.vocabularyNames),
            updatedAtMillis = nowMillis
        )
    }

    fun toJson(): JSONObject = JSONObject()
        .put("date", date)
        .put("title", title)
        .put("chinese", chinese)
        .put("cantonese", cantonese)
        .put("sound", sound)
        .put("slowSound", slowSound)
        .put("vocabularyNames", JSONArray(vocabularyNames))
        .put("updatedAtMillis", updatedAtMillis)

    companion object {
        val fallback = CheckinWidgetSnapshot(
            date = "",
            title = "",
            chinese = "",
            cantonese = "",
            sound = "",
            slowSound = "",
            vocabularyNames = emptyList(),
            updatedAtMillis = 0L
        )

        fun fromJson(raw: String?): CheckinWidgetSnapshot {
            // A null raw value becomes an empty string, which JSONObject rejects. Null, empty and
            // malformed input therefore all give fallback, whose updatedAtMillis is 0.
            val json = runCatching { JSONObject(raw.orEmpty()) }.getOrNull() ?: return fallback
            return CheckinWidgetSnapshot(
                date = json.optFlexibleString("date"),
                title = json.optFlexibleString("title"),
                chinese = json.opt("chinese") as? String ?: "",
                cantonese = json.opt("cantonese") as? String ?: "",
                sound = json.optFlexibleString("sound"),
                slowSound = json.optFlexibleString("slowSound"),
                vocabularyNames = json.optJSONArray("vocabularyNames").toStringList(),
                updatedAtMillis = json.optLong("updatedAtMillis", 0L)
            )
        }

        fun sanitizedVocabularyNames(names: List<String>): List<String> = names
            .map(String::trim)
            .filter(String::isNotEmpty)
            .distinct()

        // ISO input becomes a zero-padded "MM-dd" string. Blank input, or input with fewer than
        // two numbers, gives "--".
        fun monthDayText(rawDate: String): String {
            val value = rawDate.trim()
            if (value.isEmpty()) return "--"
            return try {
                val date = LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE)
                String.format(Locale.US, "%02d-%02d", date.monthValue, date.dayOfMonth)
            } catch (e: DateTimeParseException) {
                // Loose parsing: take the numeric parts and use month/day, or the first two numbers
                val numbers = value
                    .split(Regex("[-/.年月日 T:]+"))
                    .mapNotNull { it.toIntOrNull() }
                when {
                    // With three or more numbers, the first is treated as the year and skipped.
                    // Values are not range-checked, so 7 and 123 print as "07-123".
                    numbers.size >= 3 -> String.format(Locale.US, "%02d-%02d", numbers[1], numbers[2])
                    numbers.size >= 2 -> String.format(Locale.US, "%02d-%02d", numbers[0], numbers[1])
                    else -> "--"
                }
            }
        }
    }
}

internal fun JSONObject.widgetObjects(key: String): List<JSONObject> {
    // Every element must be a JSON object. A non-array value or any non-object element throws,
    // rather than being skipped.
    if (!has(key) || isNull(key)) return emptyList()
    val array = opt(key) as? JSONArray
        ?: throw ApiInvalidResponseException(AppStrings.get(R.string.locale_59e7aa0303e8))
    return (0 until array.length()).map { index ->
        array.optJSONObject(index)
            ?: throw ApiInvalidResponseException(AppStrings.get(R.string.locale_59e7aa0303e8))
    }
}

internal fun JSONObject.widgetString(key: String): String {
    if (!has(key) || isNull(key)) return ""
    return opt(key) as? String
        ?: throw ApiInvalidResponseException(AppStrings.get(R.string.locale_59e7aa0303e8))
}

/**
 * The first key that is present and non-null wins. If its value is not a string, the call throws
 * instead of trying the next key.
 */
internal fun JSONObject.widgetPunctuation(vararg keys: String): String {
    keys.forEach { key ->
        if (has(key) && !isNull(key)) return widgetString(key)
    }
    return ""
}

private fun JSONArray?.toStringList(): List<String> = buildList {
    if (this@toStringList == null) return@buildList
    repeat(length()) { index ->
        val value = opt(index)?.toString()?.trim().orEmpty()
        if (value.isNotEmpty()) add(value)
    }
}

// Cuts the text after the first sentence ending, line break or 36 characters
private fun String.widgetHeadlineText(): String {
    val trimmed = trim()
    if (trimmed.isEmpty()) return ""
    val endings = setOf('。', '！', '？', '.', '!', '?')
    val output = StringBuilder()
    for (character in trimmed) {
        if (character == '\n' && output.isNotEmpty()) break
        output.append(character)
        // The ending punctuation itself is kept, and the length check allows at most 36
        // characters.
        if (character in endings || output.length >= 36) break
    }
    return output.toString()
}
