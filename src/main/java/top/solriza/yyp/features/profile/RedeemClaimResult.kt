/*
 * Models the server's reply to a claim on a redeem code, with every field read by fromJson through
 * the flexible readers.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class RedeemClaimResult(
    val status: String,
    val code: String,
    val claimKey: String,
    val used: Boolean,
    // Where "use it" leads, such as the redeem page with this code filled in; blank for none.
    val deliveryTargetPath: String = ""
) {
    /**
     * The order of checks matters: used wins over status. A result with used true and status
     * "already_claimed" gets the first string, and any other unused status gets the fallback.
     */
    val message: String
        get() = when {
            used -> AppStrings.get(R.string.shell_e172d6222cad)
            status == "already_claimed" -> AppStrings.get(R.string.shell_c57c7a0d7206)
            else -> AppStrings.get(R.string.shell_4a71a5c3a2e6)
        }

    companion object {
        fun fromJson(json: JSONObject): RedeemClaimResult {
            return RedeemClaimResult(
                status = json.optFlexibleString("status"),
                code = json.optFlexibleString("code"),
                claimKey = json.optFlexibleString("claimKey"),
                used = json.optFlexibleBoolean("used"),
                deliveryTargetPath = json.optFlexibleString("deliveryTargetPath")
            )
        }
    }
}
