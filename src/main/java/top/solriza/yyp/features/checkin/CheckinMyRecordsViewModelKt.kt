@file:JvmName("CheckinMyRecordsViewModelKt")

package top.solriza.yyp.features.checkin

import top.solriza.yyp.core.auth.AuthSession

// Falls back to "guest" when there is no valid session or openid
internal fun checkinMyRecordsSessionKey(session: AuthSession?): String {
    // The same key drives owner resets, so every invalid session shares one key.
    return session?.takeIf { it.isValid }?.openid?.takeIf { it.isNotBlank() } ?: "guest"
}
