/*
 * Wraps the favorite-saving routine as a two-string function object, so the screen can pass it
 * around as a plain callback. The constructor captures the screen's state holders, session and
 * services once. Each call forwards all of them to the unqualified addFavorite, followed by the
 * source and target strings.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ui.AppToastHostState

/** Callback that saves a translation pair as a favorite, bound to the screen's state. */
internal class AddFavoriteFirst(
    private val coroutineScope: CoroutineScope,
    private val inputText: MutableState<String>,
    private val notice: MutableState<TranslateNotice?>,
    private val session: AuthSession?,
    private val loginDialogMessageResId: MutableState<Int?>,
    private val showLoginDialog: MutableState<Boolean>,
    private val favoriteSavingIdentifier: MutableState<String?>,
    private val service: TranslateService,
    private val direction: MutableState<TranslateDirection>,
    private val appToast: AppToastHostState
) : (String, String) -> Unit {
    /**
     * Source and target are both Strings, so swapping them here would still compile and go
     * unnoticed.
     */
    override fun invoke(source: String, target: String) = addFavorite(coroutineScope,inputText,notice,session,loginDialogMessageResId,showLoginDialog,favoriteSavingIdentifier,service,direction,appToast,source,target)
}
