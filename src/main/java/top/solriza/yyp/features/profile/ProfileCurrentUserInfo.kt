/*
 * Builds the current user's profile from JSON and overlays it onto an AuthSession. The display
 * nickname and avatar each come from resolveSelfProfileDisplayField, applied to the plain field
 * and its "new" counterpart. checkinDays and unionidReady stay null when their key is absent or
 * JSON null. This lets mergedSession tell "not sent" apart from a real value and keep the
 * session's own value.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.auth.resolveSelfProfileDisplayField
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class ProfileCurrentUserInfo(
    val nickname: String,
    val avatar: String,
    val newNickname: String,
    val newAvatar: String,
    val loginType: String,
    val checkinDays: Int?,
    val unionidReady: Boolean?
) {
    val displayNickname: String
        get() = resolveSelfProfileDisplayField(nickname, newNickname)

    val displayAvatar: String
        get() = resolveSelfProfileDisplayField(avatar, newAvatar)

    /**
     * Each field falls back to the session's value when the parsed one is blank or null, so a
     * partial response does not clear known data. loginType is trimmed first, so "  " keeps
     * session.loginType and " wx " is stored as "wx".
     */
    fun mergedSession(session: AuthSession): AuthSession {
        return session.copy(
            nickname = displayNickname.ifBlank { session.nickname },
            avatar = displayAvatar.ifBlank { session.avatar },
            loginType = loginType.trim().ifBlank { session.loginType },
            checkinDays = checkinDays ?: session.checkinDays,
            unionidReady = unionidReady ?: session.unionidReady
        )
    }

    companion object {
        fun fromJson(json: JSONObject): ProfileCurrentUserInfo {
            return ProfileCurrentUserInfo(
                nickname = json.optFlexibleString("nickname"),
                avatar = json.optFlexibleString("avatar"),
                newNickname = json.optFlexibleString("newNickname"),
                newAvatar = json.optFlexibleString("newAvatar"),
                loginType = json.optFlexibleString("loginType"),
                checkinDays = if (json.has("checkinDays") && !json.isNull("checkinDays")) {
                    // The has/isNull check above maps a missing or JSON-null key to null instead
                    // of whatever optFlexibleInt would return for it.
                    json.optFlexibleInt("checkinDays")
                } else {
                    null
                },
                unionidReady = if (json.has("unionidReady") && !json.isNull("unionidReady")) {
                    // Same null rule as checkinDays, so a missing flag keeps the session's
                    // unionidReady in mergedSession.
                    json.optFlexibleBoolean("unionidReady")
                } else {
                    null
                }
            )
        }
    }
}
