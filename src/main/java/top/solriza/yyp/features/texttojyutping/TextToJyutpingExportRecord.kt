/*
 * Turns server JSON into export records and gives the screen display labels for them. fromJson
 * reads each key at the top level first and uses the nested "attributes" object only when that
 * value is blank. It also narrows format to "pdf" or "png" and sizePreset to "desktop" or "phone".
 * listFromJson builds records in array order and drops any record without a uuid or url. The
 * computed properties format the stored strings and use localized text when a value is blank.
 */
package top.solriza.yyp.features.texttojyutping

import java.util.Locale
import kotlin.math.ceil
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class TextToJyutpingExportRecord(
    val uuid: String,
    val sourceType: String,
    val sourceId: String,
    val title: String,
    val filename: String,
    val url: String,
    val format: String,
    val sizePreset: String,
    val contentType: String,
    val fileSize: Int,
    val expiresAt: String,
    val createdAt: String,
) {
    /**
     * Picks the first non-blank value in this order: title, then filename, then a localized
     * default.
     */
    val displayTitle: String
        get() = title.ifBlank {
            filename.ifBlank { AppStrings.get(R.string.learning_text_to_jyutping_service_fdbeb2d4) }
        }

    val displayFilename: String
        get() = filename.ifBlank {
            // Only the exact value "pdf" picks the first default name; any other format gets the
            // second.
            if (format == "pdf") {
                AppStrings.get(R.string.learning_text_to_jyutping_service_25ca7d01)
            } else {
                AppStrings.get(R.string.learning_text_to_jyutping_service_924d4d90)
            }
        }

    val formatLabel: String
        get() = if (format == "pdf") "PDF" else "PNG"

    val sizeLabel: String
        get() = if (sizePreset == "desktop") {
            AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_ec87a4b8)
        } else {
            AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_9c01ad09)
        }

    /**
     * Zero or negative gives an empty label. 1536 bytes gives ceil(1.5), shown as "2 KB". 1572864
     * bytes gives "1.5 MB".
     */
    val fileSizeLabel: String
        get() = when {
            fileSize <= 0 -> ""
            // String.format without a Locale uses the device default, so the decimal separator can
            // vary.
            fileSize >= 1024 * 1024 -> String.format("%.1f MB", fileSize.toDouble() / 1024.0 / 1024.0)
            fileSize >= 1024 -> "${ceil(fileSize.toDouble() / 1024.0).toInt()} KB"
            else -> "$fileSize B"
        }

    val createdAtLabel: String
        get() = compactDateLabel(createdAt)

    val expiresAtLabel: String
        get() = compactDateLabel(expiresAt)

    companion object {
        internal fun fromJson(json: JSONObject): TextToJyutpingExportRecord {
            val attributes = json.optJSONObject("attributes")
            // Both levels must be blank before a key reads as blank.
            fun text(key: String): String =
                json.optFlexibleString(key).ifBlank { attributes?.optFlexibleString(key).orEmpty() }

            // Lowercasing with Locale.ROOT lets "PDF" match. Any other or missing value becomes
            // "png", and the same rule makes the preset "phone".
            val normalizedFormat = text("format").lowercase(Locale.ROOT)
            val normalizedPreset = text("sizePreset").lowercase(Locale.ROOT)
            return TextToJyutpingExportRecord(
                uuid = text("uuid"),
                sourceType = text("sourceType"),
                sourceId = text("sourceId"),
                title = text("title"),
                filename = text("filename"),
                url = text("url"),
                format = if (normalizedFormat == "pdf") "pdf" else "png",
                sizePreset = if (normalizedPreset == "desktop") "desktop" else "phone",
                contentType = text("contentType"),
                fileSize = json.optFlexibleInt("fileSize")?.takeIf { it > 0 }
                    ?: attributes?.optFlexibleInt("fileSize").orZero(),
                expiresAt = text("expiresAt"),
                createdAt = text("createdAt"),
            )
        }

        internal fun listFromJson(array: JSONArray?): List<TextToJyutpingExportRecord> =
            buildList {
                // A null array gives an empty list.
                if (array == null) return@buildList
                for (index in 0 until array.length()) {
                    // Entries that are not JSON objects are skipped.
                    val json = array.optJSONObject(index) ?: continue
                    val record = fromJson(json)
                    if (record.uuid.isNotBlank() && record.url.isNotBlank()) add(record)
                }
            }

        // Keeps the first 16 characters of the trimmed value, which for an ISO-style timestamp is
        // date, hour and minute. The "T" becomes a space. Blank input gives "".
        private fun compactDateLabel(value: String): String =
            value.trim()
                .takeIf { it.isNotBlank() }
                ?.take(16)
                ?.replace("T", " ")
                .orEmpty()
    }
}
