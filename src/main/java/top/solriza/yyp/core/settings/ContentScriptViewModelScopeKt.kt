/*
 * Wraps composable content so that the ViewModels it creates live in a store tied to the current
 * script mode, and are dropped and rebuilt when the mode changes. The scope ViewModel itself sits
 * in the surrounding owner under a fixed key, and the per-mode owner it hands out is then provided
 * to the content.
 */
@file:JvmName("ContentScriptViewModelScopeKt")

package top.solriza.yyp.core.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun ContentScriptScopedViewModels(
    enabled: Boolean,
    content: @Composable () -> Unit
) {
    // When disabled, the content keeps the outer owner, so its ViewModels survive mode changes.
    if (!enabled) {
        content()
        return
    }

    val activityOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    val extras = if (activityOwner is HasDefaultViewModelProviderFactory) {
        activityOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    val scope = viewModel<ContentScriptViewModelScope>(
        viewModelStoreOwner = activityOwner,
        key = "content-script-scope",
        extras = extras
    )
    val owner = scope.owner(rememberContentScriptMode())

    CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
}
