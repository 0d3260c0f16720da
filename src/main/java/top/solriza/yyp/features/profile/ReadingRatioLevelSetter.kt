/*
 * Wraps applyRatioLevel as a one-argument function. Each chosen ratio level is passed on together
 * with the store, the change callback and the ratio-level state given at construction.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel

internal class ReadingRatioLevelSetter(
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit,
    private val ratioLevel: MutableState<RubyPinyinTextRatioLevel>,
) : Function1<RubyPinyinTextRatioLevel, Unit> {
    override fun invoke(level: RubyPinyinTextRatioLevel) {
        applyRatioLevel(store, onSettingsChanged, ratioLevel, level)
    }
}
