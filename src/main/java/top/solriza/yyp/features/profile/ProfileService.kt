/*
 * Builds request data for profile operations: a JSON body for verifying a Google Play purchase,
 * and a checked payload for updating the nickname and avatar.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.payment.GooglePlayPurchasePayload
import top.solriza.yyp.core.payment.GooglePlayPurchaseTarget

internal fun googlePlayPurchaseVerifyPayload(plan: GooglePlayPurchaseTarget?, purchase: GooglePlayPurchasePayload): JSONObject {
    return JSONObject().apply {
        // The purchase's own product id wins; the plan's id is used only when that is blank, and a
        // null plan yields an empty string.
        put("productId", purchase.productId.ifBlank { plan?.productId.orEmpty() })
        put("basePlanId", plan?.basePlanId.orEmpty())
        put("purchaseToken", purchase.purchaseToken)
        put("packageName", purchase.packageName)
        put("source", "android-google-play")
    }
}

fun profileUpdateUserPayload(nickname: String, avatarBase64: String = "", avatarExtName: String = ""): ProfileUpdateUserPayload {
    val cleanNickname = nickname.trim()
    val cleanAvatar = avatarBase64.trim()
    val safeExtName = avatarExtName.trim().ifBlank { "jpg" }
    // An update where both the trimmed nickname and the avatar are blank throws ApiException; the
    // extension still defaults to "jpg" when no avatar is sent.
    if (cleanNickname.isBlank() && cleanAvatar.isBlank()) {
        throw ApiException(AppStrings.get(R.string.shell_18d938f8a842))
    }
    return ProfileUpdateUserPayload(cleanNickname, cleanAvatar, safeExtName)
}
