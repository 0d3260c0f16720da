/*
 * Maps an auth session to a per-user profile key.
 */
package top.solriza.yyp.features.profile

import top.solriza.yyp.core.auth.AuthSession

/**
 * Null sessions, invalid sessions and blank openids all yield "guest".
 */
private fun AuthSession?.profileSessionKey(): String {
    return this
        ?.takeIf(AuthSession::isValid)
        ?.openid
        ?.takeIf(String::isNotBlank)
        ?: "guest"
}
