package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboardManager
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalAppToastHostState

@Composable
fun ProfileOrderListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    val toastHostState = LocalAppToastHostState.current
    val scope = rememberCoroutineScope()
    val clipboardManager = LocalClipboardManager.current
    val items = remember { mutableStateOf<List<MembershipOrderItem>>(emptyList()) }
    // Page numbers start at 1.
    val page = remember { mutableIntStateOf(1) }
    val hasNext = remember { mutableStateOf(false) }
    // Starts true so the first frame shows the loading state before the effect above has run.
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf("") }
    val loadMoreError = remember { mutableStateOf("") }
    val localeRevision = AppStrings.localeRevision

    // Runs on first composition and again on every locale change, blanking both error messages so
    // text shown under the previous locale does not stay on screen. The next failed load sets a
    // fresh message.
    LaunchedEffect(localeRevision) {
        setErrorText(errorText, "")
        setLoadMoreError(loadMoreError, "")
    }

    // Keyed on openid and token, so a sign-in, sign-out or token refresh reloads the list from
    // scratch with refresh = true instead of appending to the old account's pages.
    LaunchedEffect(session?.openid, session?.token) {
        loadProfileOrders(session, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError, refresh = true)
    }

    ProfileScaffold(
        title = AppStrings.get(R.string.shell_4fe2c5164664),
        onBack = onBack,
        { profileOrderListContent(session, scope, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError) },
    ) { modifier ->
        profileOrderListBody(session, scope, service, toastHostState, clipboardManager, loading, errorText, items, hasNext, loadingMore, loadMoreError, page, modifier)
    }
}

private fun readItems(state: MutableState<List<MembershipOrderItem>>): List<MembershipOrderItem> = state.value

private fun readPage(state: MutableIntState): Int = state.intValue

private fun readHasNext(state: MutableState<Boolean>): Boolean = state.value

private fun setHasNext(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLoadingMore(state: MutableState<Boolean>): Boolean = state.value

private fun setLoadingMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readErrorText(state: MutableState<String>): String = state.value

private fun setErrorText(state: MutableState<String>, value: String) {
    state.value = value
}
