package top.solriza.yyp.core.auth

import android.webkit.WebView

/** 持有当前 WebView 的引用。 */
internal class WebViewHolder {
    /**
     * Null until a WebView is assigned; readers must handle null.
     */
    var webView: WebView? = null
}
