/*
 * Holds the signed-in user's credentials and profile as parsed from a login response; fromJson is
 * the only parsing path, and isValid is the test every login route applies before accepting a
 * session.
 */
package top.solriza.yyp.core.auth

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class AuthSession(
    val openid: String,
    val token: String,
    val nickname: String,
    val avatar: String,
    val loginType: String,
    val checkinDays: Int = 0,
    val unionidReady: Boolean = false,
    val identityRefreshAt: Int = 0
) {
    /**
     * Profile fields may be empty; only openid and token decide validity.
     */
    val isValid: Boolean
        get() = openid.isNotBlank() && token.isNotBlank()

    /**
     * Example: with a blank nickname, openid "abcdefgh" formats the resource with "cdefgh", while
     * an openid of six or fewer characters gets the generic name.
     */
    val displayName: String
        get() = nickname.trim().takeIf { it.isNotEmpty() } ?: if (openid.length > 6) {
            AppStrings.get(R.string.shell_c62544ec6166, openid.takeLast(6))
        } else {
            AppStrings.get(R.string.shell_133d23fef881)
        }

    companion object {
        /**
         * Missing numeric and boolean fields fall back to 0 and false. Nickname and avatar each
         * combine the approved value with any pending newNickname or newAvatar through
         * resolveSelfProfileDisplayField.
         */
        fun fromJson(json: JSONObject): AuthSession {
            return AuthSession(
                openid = json.optFlexibleString("openid"),
                token = json.optFlexibleString("token"),
                nickname = resolveSelfProfileDisplayField(
                    approvedValue = json.optFlexibleString("nickname"),
                    pendingValue = json.optFlexibleString("newNickname")
                ),
                avatar = resolveSelfProfileDisplayField(
                    approvedValue = json.optFlexibleString("avatar"),
                    pendingValue = json.optFlexibleString("newAvatar")
                ),
                loginType = json.optFlexibleString("loginType"),
                checkinDays = json.optFlexibleInt("checkinDays", fallback = 0),
                unionidReady = json.optFlexibleBoolean("unionidReady", fallback = false),
                identityRefreshAt = json.optFlexibleInt("identityRefreshAt", fallback = 0)
            )
        }
    }
}
