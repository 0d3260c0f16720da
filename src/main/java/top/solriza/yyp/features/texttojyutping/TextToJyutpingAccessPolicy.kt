/*
 * Parses playback and export limits from JSON and updates the export quota locally after each
 * export.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt

data class TextToJyutpingAccessPolicy(
    val isVip: Boolean = false,
    val continuousPlayLimit: Int = 10,
    val exportEnabled: Boolean = true,
    val exportVipDailyLimit: Int = 0,
    val exportQuota: TextToJyutpingExportQuota? = null
) {
    /**
     * True only when a quota exists and its remaining count is zero or below, so having no quota
     * never counts as exhausted.
     */
    val isExportQuotaExhausted: Boolean
        get() = exportQuota != null && exportQuota.remaining <= 0

    /**
     * A cached export leaves the policy unchanged; otherwise the quota, if there is one, is
     * replaced by its consumed copy.
     */
    fun afterExport(cached: Boolean): TextToJyutpingAccessPolicy =
        if (cached) this else copy(exportQuota = exportQuota?.afterConsume())

    companion object {
        internal fun fromJson(data: JSONObject?): TextToJyutpingAccessPolicy {
            if (data == null) return TextToJyutpingAccessPolicy()
            // Negative limits are clamped to zero.
            return TextToJyutpingAccessPolicy(
                isVip = data.optFlexibleBoolean("isVip"),
                continuousPlayLimit = data.optFlexibleInt("continuousPlayLimit", 10).coerceAtLeast(0),
                exportEnabled = data.optFlexibleBoolean("exportEnabled", true),
                exportVipDailyLimit = data.optFlexibleInt("exportVipDailyLimit").coerceAtLeast(0),
                exportQuota = TextToJyutpingExportQuota.fromJson(data.optJSONObject("exportQuota"))
            )
        }
    }
}
