/*
 * Provides a Compose helper that gets a HomeViewModel through a factory built from the application
 * context. It also builds a key that combines the signed-in identity with the current
 * content-script setting.
 */
package top.solriza.yyp.features.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.settings.ContentScriptSettings

@Composable
internal fun rememberHomeViewModel(): HomeViewModel {
    val context = LocalContext.current.applicationContext
    // Keyed on the application context, so the factory is built once and reused across
    // recompositions.
    val factory = remember(context) {
        HomeViewModel.factory(context)
    }
    return viewModel(
        modelClass = HomeViewModel::class,
        factory = factory
    )
}

/**
 * A null or invalid session, or one with a blank openid, maps to guest, giving guest:storageValue.
 * Changing either the user or the script setting therefore gives a different key.
 */
internal fun AuthSession?.sessionKey(): String {
    val identity = this
        ?.takeIf { it.isValid }
        ?.openid
        ?.takeIf { it.isNotBlank() }
        ?: "guest"
    return "$identity:${ContentScriptSettings.current().storageValue}"
}
