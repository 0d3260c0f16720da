/*
 * Exposes the content script mode to Compose as a value that updates when the stored preference or
 * the locale changes. It holds the raw stored string in state and keeps that state current through
 * a preferences listener, which is registered for as long as the store is remembered. On each
 * recomposition it resolves the string against the app's preferred locale.
 */
@file:JvmName("ContentScriptSettingsKt")

package top.solriza.yyp.core.settings

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings

@Composable
fun rememberContentScriptMode(): ContentScriptMode {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Keying the locale lookup on this revision makes the preferred locale recompute after an
    // in-app language change.
    val localeRevision = AppStrings.localeRevision
    val store = remember(context) { ContentScriptSettingsStore(context) }
    val rawMode = remember(store) {
        mutableStateOf(
            store.preferences.getString(
                ContentScriptMode.StorageKey,
                null
            )
        )
    }
    DisposableEffect(store) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
            if (key == null || key == ContentScriptMode.StorageKey) {
                rawMode.value = preferences.getString(
                    ContentScriptMode.StorageKey,
                    null
                )
            }
        }
        store.preferences.registerOnSharedPreferenceChangeListener(listener)
        // Reading again after registering catches any change made between the first remember and
        // the listener going live.
        rawMode.value =
            store.preferences.getString(ContentScriptMode.StorageKey, null)
        onDispose {
            store.preferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
    val preferredLanguage = remember(configuration, localeRevision) {
        AppLocaleManager.preferredLocale()
    }
    return ContentScriptMode.fromStorageValue(rawMode.value, preferredLanguage)
}
