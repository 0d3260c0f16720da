/*
 * Holds a web login URL together with the state string that goes with it.
 */
package top.solriza.yyp.core.auth

data class AuthWebLoginRequest(
    val url: String,
    val state: String,
)
