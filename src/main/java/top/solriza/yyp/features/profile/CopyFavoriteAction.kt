package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import top.solriza.yyp.core.ui.AppToastHostState

/**
 * No-argument copy callback bound to one favorite; the copied notice goes to appToast.
 */
private class CopyFavoriteAction(
    private val item: TranslateFavoriteItem,
    private val clipboardManager: ClipboardManager,
    private val appToast: AppToastHostState,
    private val notice: MutableState<TranslateFavoriteNotice?>,
) : () -> Unit {
    override fun invoke() {
        copyResult(
            clipboardManager,
            appToast,
            notice,
            item,
        )
    }

}
