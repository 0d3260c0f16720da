/*
 * Decides whether the profile screen shows the redeem entry, using an optional JSON config. A
 * per-channel object can override the top-level flag, and a null config yields Default, where the
 * flag is true.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class ProfileEntryConfiguration(
    val showRedeemEntry: Boolean = true
) {
    companion object {
        val Default = ProfileEntryConfiguration()

        fun fromJson(json: JSONObject?): ProfileEntryConfiguration {
            if (json == null) {
                return Default
            }
            val fallback = json.optFlexibleBoolean("showRedeemEntry", true)
            val overrides = json.optJSONObject("showRedeemEntryByChannel")
            val channelValue = overrides?.androidChannelOverride()
            // A found channel value beats the top-level flag: showRedeemEntry false with
            // showRedeemEntryByChannel {"ALL": true} shows the entry.
            return ProfileEntryConfiguration(showRedeemEntry = channelValue ?: fallback)
        }

        // The first channel key present with a non-null value wins.
        private fun JSONObject.androidChannelOverride(): Boolean? {
            // Android spellings are tried before ALL and DEFAULT, so {"ALL": false, "android":
            // true} yields true.
            return listOf("ANDROID", "Android", "android", "ALL", "DEFAULT")
                .firstNotNullOfOrNull { key ->
                    if (has(key) && !isNull(key)) {
                        optFlexibleBoolean(key)
                    } else {
                        null
                    }
                }
        }
    }
}
