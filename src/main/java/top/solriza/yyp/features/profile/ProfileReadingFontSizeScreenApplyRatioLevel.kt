/*
 * Wraps the ratio-level setter as a one-argument function that holds the store, change callback
 * and shared state, so callers pass only the chosen level.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel

private class ProfileReadingFontSizeScreenApplyRatioLevel(
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit,
    private val ratioLevel: MutableState<RubyPinyinTextRatioLevel>
) : Function1<RubyPinyinTextRatioLevel, Unit> {
  override operator fun invoke(level: RubyPinyinTextRatioLevel) {
    // Forwards the held values and the new level unchanged; nothing is kept here between calls.
    applyRatioLevel(store, onSettingsChanged, ratioLevel, level)
  }
}
