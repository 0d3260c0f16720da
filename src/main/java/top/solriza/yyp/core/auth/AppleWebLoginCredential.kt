package top.solriza.yyp.core.auth

/** What Apple's web login hands back through yyp://apple-web-login, sent on to /api/apple-native-login. */
data class AppleWebLoginCredential(
    val identityToken: String,
    val userIdentifier: String,
    val email: String,
)
