/*
 * Derives the per-user key used for check-in history.
 */
package top.solriza.yyp.features.checkin

import top.solriza.yyp.core.auth.AuthSession

internal fun checkinHistorySessionKey(session: AuthSession?): String {
    // Null or invalid sessions and blank openids all map to "guest".
    return session?.takeIf { it.isValid }?.openid?.takeIf { it.isNotBlank() } ?: "guest"
}
