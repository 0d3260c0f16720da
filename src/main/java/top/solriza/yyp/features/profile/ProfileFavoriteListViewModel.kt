package top.solriza.yyp.features.profile

import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal const val ProfileFavoritePageSize = 20

/**
 * Invalid sessions and blank openids all share the "guest" key.
 */
internal fun profileFavoriteSessionKey(session: AuthSession?): String = session
    ?.takeIf { it.isValid() }
    ?.openid
    ?.takeIf { it.isNotBlank() }
    ?: "guest"

internal fun isValidTranslateFavoriteSession(session: AuthSession?): Boolean = session?.isValid() == true

internal fun translateFavoriteErrorMessage(
    error: Throwable,
    fallback: String,
    loginFallback: String,
): String = error.apiUserVisibleErrorMessage(fallback).let { message ->
    if (message.equals("not login", ignoreCase = true)) {
        loginFallback
    } else {
        message
    }
}
