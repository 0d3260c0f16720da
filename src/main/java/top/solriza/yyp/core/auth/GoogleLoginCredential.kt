/*
 * Immutable value holding an ID token and its nonce string.
 */
package top.solriza.yyp.core.auth

data class GoogleLoginCredential(
    val idToken: String,
    val nonce: String,
)
