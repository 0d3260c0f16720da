/*
 * Wraps applySizeLevel as a one-argument function. Each chosen font-size level is passed on
 * together with the store, the change callback and the size-level state given at construction.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel

internal class ReadingFontSizeLevelSetter(
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit,
    private val sizeLevel: MutableState<RubyReadingFontSizeLevel>,
) : Function1<RubyReadingFontSizeLevel, Unit> {
    override fun invoke(level: RubyReadingFontSizeLevel) {
        applySizeLevel(store, onSettingsChanged, sizeLevel, level)
    }
}
