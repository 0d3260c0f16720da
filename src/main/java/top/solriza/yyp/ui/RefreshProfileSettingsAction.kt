/*
 * Zero-argument function object that calls refreshProfileSettings with the store and snapshot
 * state captured at construction, so it can be passed anywhere a plain () -> Unit callback is
 * expected.
 */
package top.solriza.yyp.ui

import androidx.compose.runtime.MutableState
import top.solriza.yyp.features.profile.ProfileSettingsSnapshot
import top.solriza.yyp.features.profile.ProfileSettingsStore

internal class RefreshProfileSettingsAction(
    private val settingsStore: ProfileSettingsStore,
    private val settingsSnapshot: MutableState<ProfileSettingsSnapshot>,
) : () -> Unit {
    override fun invoke() = refreshProfileSettings(
        settingsStore = settingsStore,
        settingsSnapshot = settingsSnapshot,
    )
}
