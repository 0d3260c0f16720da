package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState

import top.solriza.yyp.features.audio.AudioContentSettingsStore
import top.solriza.yyp.features.audio.AudioSubtitlePreferences
import top.solriza.yyp.features.audio.AudioSubtitlePreferencesScope

internal class UpdateSubtitlePreferencesAction(
    private val settingsStore: AudioContentSettingsStore,
    private val preferenceScope: AudioSubtitlePreferencesScope,
    private val preferences: MutableState<AudioSubtitlePreferences>,
) : (AudioSubtitlePreferences) -> Unit {
    override fun invoke(newPreferences: AudioSubtitlePreferences) {
        // Forwards the new preferences with the store, scope and state holder to the shared update
        // function.
        updateListeningSubtitlePreferences(settingsStore, preferenceScope, preferences, newPreferences)
    }
}
