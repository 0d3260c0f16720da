/*
 * Sends the detail path for one saved item, keyed by its uuid, to the path callback.
 */
package top.solriza.yyp.features.texttojyutping

import android.net.Uri

internal class OpenProductAction(
    private val onOpenProductPath: (String) -> Unit,
    private val item: TextToJyutpingSavedItem
) : () -> Unit {
    override fun invoke() {
        // Uri.encode escapes reserved characters, so a uuid cannot break the query string.
        onOpenProductPath(
            "/text-to-jyutping/detail?uuid=${Uri.encode(item.uuid)}"
        )
    }
}
