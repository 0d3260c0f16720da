/*
 * Names the server base URL and content script the widget reads, plus a revision string and a
 * cache key built from both.
 */
package top.solriza.yyp.features.checkin.widget

import top.solriza.yyp.core.settings.ContentScriptMode

internal data class CheckinWidgetSelection(
    val script: ContentScriptMode,
    val baseUrl: String,
    val revision: String
) {
    val cacheKey: String
        get() = "checkin.widget.snapshot.v2.${baseUrl}.${script.apiHeaderValue}"
}
