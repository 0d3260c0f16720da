/*
 * Holds the export service's answer about an exported file, along with its VIP and limit fields.
 * fromJson builds it from a JSON object using the flexible optional readers and falls back to
 * defaults where fields are missing. The derived properties tell callers whether a file exists and
 * what name to show.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class TextToJyutpingExportPayload(
    val url: String,
    val filename: String,
    val cached: Boolean = false,
    val needVip: Boolean = false,
    val limitType: String = "",
    val feature: String = "",
    val exportVipDailyLimit: Int = 0
) {
    /**
     * A blank url means the response carried no file.
     */
    val hasExportedFile: Boolean get() = url.isNotBlank()
    val displayFilename: String get() = filename.ifBlank { AppStrings.get(
                    R.string.learning_text_to_jyutping_service_924d4d90
                ) }

    companion object {
        internal fun fromJson(json: JSONObject?): TextToJyutpingExportPayload {
            // A null object is read as empty, so every field takes its default.
            val data = json ?: JSONObject()
            return TextToJyutpingExportPayload(
                url = data.optFlexibleString("url"),
                filename = data.optFlexibleString("filename").ifBlank {
                    // The camel-case key is read only when "filename" is blank.
                    data.optFlexibleString("fileName")
                },
                cached = data.optFlexibleBoolean("cached"),
                needVip = data.optFlexibleBoolean("needVip"),
                limitType = data.optFlexibleString("limitType"),
                feature = data.optFlexibleString("feature"),
                exportVipDailyLimit = data.optFlexibleInt("exportVipDailyLimit").coerceAtLeast(0)
            )
        }
    }
}
