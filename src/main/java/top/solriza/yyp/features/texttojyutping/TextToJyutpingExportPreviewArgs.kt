/*
 * Holds the four preview extras read from an intent and derives a display title, a normalized URL
 * and a PDF flag from them.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Intent
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal data class TextToJyutpingExportPreviewArgs(
    val title: String,
    val url: String,
    val format: String,
    val filename: String,
) {
    /**
     * Falls back from title to filename to a localized default, and blank strings such as "  "
     * count as missing.
     */
    val displayTitle: String
        get() = title.ifBlank {
            filename.ifBlank { AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_c2cd73be) }
        }

    val normalizedUrl: String
        get() = normalizeTextToJyutpingExportFileUrl(url)

    /**
     * True if any one of three signals says PDF; the query is removed first, so ".../a.pdf?x=1"
     * still matches.
     */
    val isPdf: Boolean
        get() = format.equals("pdf", ignoreCase = true) ||
            filename.endsWith(".pdf", ignoreCase = true) ||
            normalizedUrl.substringBefore("?").endsWith(".pdf", ignoreCase = true)

    companion object {
        // Missing extras become empty strings, so no field is ever null.
        fun fromIntent(intent: Intent): TextToJyutpingExportPreviewArgs {
            return TextToJyutpingExportPreviewArgs(
                title = intent.getStringExtra("top.solriza.yyp.texttojyutping.export.TITLE").orEmpty(),
                url = intent.getStringExtra("top.solriza.yyp.texttojyutping.export.URL").orEmpty(),
                format = intent.getStringExtra("top.solriza.yyp.texttojyutping.export.FORMAT").orEmpty(),
                filename = intent.getStringExtra("top.solriza.yyp.texttojyutping.export.FILENAME").orEmpty(),
            )
        }
    }
}
