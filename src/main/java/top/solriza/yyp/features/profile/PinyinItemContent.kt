package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme

/**
 * Draws one pinyin scheme option card in the grid. Clicking it selects the scheme, persists it and
 * notifies onSettingsChanged.
 */
internal class PinyinItemContent(
    private val items: List<RubyPinyinScheme>,
    private val selectedState: MutableState<RubyPinyinScheme>,
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        it: LazyGridItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        // Bits 6 and 48 record whether the scope and index are known changed (4, 32) or unchanged
        // (2, 16). When the caller leaves them unset, the composer is asked.
        if ((`$changed` and 6) == 0) {
            `$changed` = `$changed` or (if (`$composer`.changed(it)) 4 else 2)
        }
        if ((`$changed` and 48) == 0) {
            `$changed` = `$changed` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed.
        if (`$composer`.shouldExecute((`$changed` and 147) != 146, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1117249557, `$changed`, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
            }
            val scheme = items[index]
            `$composer`.startReplaceGroup(326933855)
            sourceInformation(`$composer`, "CN(item)*356@14738L192,350@14343L614:ProfileSettingsScreens.kt#iyk68g")
            val label = scheme.label
            val settingDescription = scheme.settingDescription
            // Only recommended schemes get badge text; every other scheme passes an empty string.
            val badge = if (scheme.isRecommended) AppStrings.get(top.solriza.yyp.R.string.shell_62b46f24ae40) else ""
            val selected = selectedState.value == scheme
            sourceInformationMarkerStart(`$composer`, -1374914850, "CC(remember):ProfileSettingsScreens.kt#9igjgp")
            // The click handler is rebuilt only when the state holder, scheme, store or callback
            // changes. Otherwise the remembered lambda is reused.
            val invalid = `$composer`.changed(selectedState) or `$composer`.changed(scheme.ordinal) or
                `$composer`.changedInstance(store) or `$composer`.changed(onSettingsChanged)
            var remembered = `$composer`.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                // The UI state is set before the save and the callback, so the selection shows
                // even if saving throws.
                remembered = {
                    selectedState.value = scheme
                    store.savePinyinScheme(scheme)
                    onSettingsChanged.invoke()
                }
                `$composer`.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            ProfileSettingsOptionCard(
                label,
                settingDescription,
                selected,
                onClick,
                null,
                null,
                badge,
                Dp(112.0f),
                `$composer`,
                12582912,
                48,
            )
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
