/*
 * Holds a user's rights status read from a server JSON object and derives two display strings from
 * it. fromJson reads each field through the flexible readers and returns the shared Empty instance
 * when the object is null. title and subtitle are recomputed from the fields through AppStrings on
 * every read.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class ProfileUserRightInfo(
    val status: Boolean = false,
    val expiryDate: String = "",
    val tips: String = "",
    val isLegacyUser: Boolean = false,
    val showAd: Boolean = true
) {
    /**
     * Checks run in order: status comes first, then a non-blank expiryDate. So status false with a
     * non-blank expiryDate gets the second string.
     */
    val title: String
        get() = when {
            status -> AppStrings.get(R.string.shell_560ae621cb1d)
            expiryDate.isNotBlank() -> AppStrings.get(R.string.shell_aa9a4892974a)
            else -> AppStrings.get(R.string.shell_d31761e252bc)
        }

    val subtitle: String
        get() = when {
            // The expiry date is passed as a format argument. tips appear as they are only when
            // there is no expiry date.
            expiryDate.isNotBlank() -> AppStrings.get(R.string.shell_7cd7b48d628e, expiryDate)
            tips.isNotBlank() -> tips
            else -> AppStrings.get(R.string.shell_ee25286d6349)
        }

    companion object {
        val Empty = ProfileUserRightInfo()

        // Lower-case alias read by the home state, the membership bus and the paywalls.
        @get:JvmName("getEmptyAlias")
        val empty: ProfileUserRightInfo get() = Empty

        fun fromJson(json: JSONObject?): ProfileUserRightInfo {
            if (json == null) {
                // Empty still has showAd true, the same as when the key is absent.
                return Empty
            }

            return ProfileUserRightInfo(
                status = json.optFlexibleBoolean("status"),
                expiryDate = json.optFlexibleString("expiryDate"),
                tips = json.optFlexibleString("tips"),
                isLegacyUser = json.optFlexibleBoolean("isLegacyUser"),
                // Ads stay on unless the server sends the flag
                showAd = if (json.has("showAd")) json.optFlexibleBoolean("showAd") else true
            )
        }
    }
}
