/*
 * Names how a URL reached in the auth web view is handled: loaded in place, returned as an auth
 * callback, or opened externally.
 */
package top.solriza.yyp.core.auth

enum class AuthWebViewUrlAction {
    LoadInWebView,
    DispatchAuthCallback,
    OpenExternal,
}
