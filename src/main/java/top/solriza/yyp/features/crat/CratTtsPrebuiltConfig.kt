/*
 * Reads optional prebuilt text-to-speech settings from a JSON object through the optFlexible
 * helpers. A null object returns the shared default instance, which is disabled and has an empty
 * voice and rate.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class CratTtsPrebuiltConfig(
    val enabled: Boolean = false,
    val defaultVoice: String = "",
    val defaultRate: String = ""
) {
    companion object {
        private val Disabled = CratTtsPrebuiltConfig()

        fun fromJson(json: JSONObject?): CratTtsPrebuiltConfig {
            if (json == null) return Disabled
            return CratTtsPrebuiltConfig(
                enabled = json.optFlexibleBoolean("enabled"),
                defaultVoice = json.optFlexibleString("defaultVoice"),
                defaultRate = json.optFlexibleString("defaultRate")
            )
        }

        fun getDisabled() = Disabled
    }
}
