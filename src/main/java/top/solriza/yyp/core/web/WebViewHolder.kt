/*
 * Mutable box holding one WebView reference, null until assigned.
 */
package top.solriza.yyp.core.web

import android.webkit.WebView

internal class WebViewHolder {
    var webView: WebView? = null
}
