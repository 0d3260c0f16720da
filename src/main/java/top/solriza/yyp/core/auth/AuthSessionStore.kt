/*
 * Persists one auth session in a private SharedPreferences file and rebuilds it on demand. save
 * writes each session field under its own key, load reads them back, and clear wipes the file.
 * load returns null unless both openid and token are non-blank. Writes use apply, so disk storage
 * finishes in the background while reads in the same process already see the new values.
 */
package top.solriza.yyp.core.auth

import android.content.Context
import android.content.SharedPreferences

class AuthSessionStore(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("yyp_auth", Context.MODE_PRIVATE)

    fun load(): AuthSession? {
        val openid = preferences.getString(KEY_OPENID, null).orEmpty()
        val token = preferences.getString(KEY_TOKEN, null).orEmpty()
        // Missing or blank credentials mean the user is signed out, so partial data yields null
        // rather than a half-filled session.
        if (openid.isBlank() || token.isBlank()) return null
        // Optional fields that were never stored default to empty text, 0 or false; a blank
        // loginType is read as "wechat".
        return AuthSession(
            openid = openid,
            token = token,
            nickname = preferences.getString(KEY_NICKNAME, null).orEmpty(),
            avatar = preferences.getString(KEY_AVATAR, null).orEmpty(),
            loginType = preferences.getString(KEY_LOGIN_TYPE, null).orEmpty().ifBlank { "wechat" },
            checkinDays = preferences.getInt(KEY_CHECKIN_DAYS, 0),
            unionidReady = preferences.getBoolean(KEY_UNIONID_READY, false),
            identityRefreshAt = preferences.getInt(KEY_IDENTITY_REFRESH_AT, 0),
        )
    }

    fun save(session: AuthSession) {
        preferences.edit()
            .putString(KEY_OPENID, session.openid)
            .putString(KEY_TOKEN, session.token)
            .putString(KEY_NICKNAME, session.nickname)
            .putString(KEY_AVATAR, session.avatar)
            .putString(KEY_LOGIN_TYPE, session.loginType)
            .putInt(KEY_CHECKIN_DAYS, session.checkinDays)
            .putBoolean(KEY_UNIONID_READY, session.unionidReady)
            .putInt(KEY_IDENTITY_REFRESH_AT, session.identityRefreshAt)
            .apply()
    }

    fun clear() {
        // This removes every key in the file, not only the session keys listed below.
        preferences.edit().clear().apply()
    }

    /**
     * These strings are the stored key names, so renaming one makes previously saved values
     * unreadable.
     */
    companion object {
        private const val KEY_OPENID = "openid"
        private const val KEY_TOKEN = "token"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_AVATAR = "avatar"
        private const val KEY_LOGIN_TYPE = "loginType"
        private const val KEY_CHECKIN_DAYS = "checkinDays"
        private const val KEY_UNIONID_READY = "unionidReady"
        private const val KEY_IDENTITY_REFRESH_AT = "identityRefreshAt"
    }
}
