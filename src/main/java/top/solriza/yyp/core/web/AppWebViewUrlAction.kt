package top.solriza.yyp.core.web

/** How a requested URL is handled: inside the web view or by an external app. */
enum class AppWebViewUrlAction {
    /**
     * Load the URL inside the embedded web view.
     */
    LoadInWebView,
    /**
     * Hand the URL to another app.
     */
    OpenExternal,
}
