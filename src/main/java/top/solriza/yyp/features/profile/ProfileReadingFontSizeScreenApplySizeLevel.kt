/*
 * Wraps the size-level setter as a one-argument function that holds the store, change callback and
 * shared state, so callers pass only the chosen level.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel

private class ProfileReadingFontSizeScreenApplySizeLevel(
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit,
    private val sizeLevel: MutableState<RubyReadingFontSizeLevel>
) : Function1<RubyReadingFontSizeLevel, Unit> {
  override operator fun invoke(level: RubyReadingFontSizeLevel) {
    // Forwards the held values and the new level unchanged; nothing is kept here between calls.
    applySizeLevel(store, onSettingsChanged, sizeLevel, level)
  }
}
