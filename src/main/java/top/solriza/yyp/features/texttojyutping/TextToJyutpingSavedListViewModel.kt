/*
 * Sets the page sizes and builds a session key: the openid of a valid session, or "guest" when the
 * session is null, invalid or has a blank openid.
 */
package top.solriza.yyp.features.texttojyutping

import top.solriza.yyp.core.auth.AuthSession

private const val TextToJyutpingSavedListPageSize = 20
private const val TextToJyutpingExportRecordPageSize = 20

internal fun textToJyutpingSessionKey(session: AuthSession?): String {
    return session?.takeIf { it.isValid }?.openid?.takeIf { it.isNotBlank() } ?: "guest"
}
