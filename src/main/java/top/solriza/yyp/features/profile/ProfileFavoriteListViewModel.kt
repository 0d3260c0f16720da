package top.solriza.yyp.features.profile

import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal const val ProfileFavoritePageSize = 20

/**
 * Invalid sessions and blank openids all share the "guest" key.
 */
internal fun profileFavoriteSessionKey(session: AuthSession?): String = session
    ?.takeIf { it.isValid }
    ?.openid
    ?.takeIf { it.isNotBlank() }
    ?: "guest"

internal fun isValidTranslateFavoriteSession(session: AuthSession?): Boolean = session?.isValid == true

// The server's bare "not login" is swapped for defaultFallback; any other message, or
// nativeFallback for a network failure or a blank message, is shown as it is.
internal fun translateFavoriteErrorMessage(
    exception: Throwable,
    nativeFallback: String,
    defaultFallback: String,
): String = apiUserVisibleErrorMessage(exception, nativeFallback).let { message ->
    if (message.equals("not login", ignoreCase = true)) {
        defaultFallback
    } else {
        message
    }
}
