/*
 * Maps an update-user response's nickname and avatar into a result object.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class ProfileUpdateUserResult(
    val nickname: String,
    val avatar: String
) {
    companion object {
        /**
         * Only these two keys are read; any other response fields are ignored.
         */
        fun fromJson(json: JSONObject): ProfileUpdateUserResult {
            return ProfileUpdateUserResult(
                nickname = json.optFlexibleString("nickname"),
                avatar = json.optFlexibleString("avatar")
            )
        }
    }
}
