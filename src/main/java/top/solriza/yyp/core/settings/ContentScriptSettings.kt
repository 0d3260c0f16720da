/*
 * Keeps a process-wide store that initialize sets. Until that call, current returns the
 * locale-based default mode.
 */
package top.solriza.yyp.core.settings

import android.content.Context
import java.util.Locale

object ContentScriptSettings {
    @Volatile
    private var store: ContentScriptSettingsStore? = null

    fun initialize(context: Context) {
        store = ContentScriptSettingsStore(context)
    }

    fun current(): ContentScriptMode =
        store?.load() ?: ContentScriptMode.defaultMode(Locale.getDefault())
}
