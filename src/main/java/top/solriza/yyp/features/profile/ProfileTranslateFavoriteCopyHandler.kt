/*
 * Turns copyResult into a per-item callback, fixing the clipboard, toast host and notice state so
 * that a row only supplies the tapped favorite.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import top.solriza.yyp.core.ui.AppToastHostState

private fun copyHandler(
    manager: ClipboardManager,
    appToast: AppToastHostState,
    notice: MutableState<TranslateFavoriteNotice?>
): (TranslateFavoriteItem) -> Unit =
    { item: TranslateFavoriteItem ->
        copyResult(manager, appToast, notice, item)
    }
