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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import top.solriza.yyp.core.ui.AppAppearanceMode

/**
 * Draws one appearance option card in the grid. Clicking it selects the mode, persists it and
 * reports it through onModeChanged.
 */
internal class AppearanceItemContent(
    private val items: List<AppAppearanceMode>,
    private val selectedState: MutableState<AppAppearanceMode>,
    private val store: ProfileSettingsStore,
    private val onModeChanged: (AppAppearanceMode) -> Unit,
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
            val mode = items[index]
            `$composer`.startReplaceGroup(319143790)
            sourceInformation(`$composer`, "CN(item)*153@6767L194,147@6434L554:ProfileSettingsScreens.kt#iyk68g")
            val label = mode.label
            val description = mode.description
            val vector: ImageVector = appearanceIcon(mode)
            // Compares with the live state value, so exactly one card reads as selected when modes
            // are distinct.
            val selected = selectedState.value == mode
            sourceInformationMarkerStart(`$composer`, 148852589, "CC(remember):ProfileSettingsScreens.kt#9igjgp")
            // The click handler is rebuilt only when the state holder, mode, store or callback
            // changes. Otherwise the remembered lambda is reused, so the card receives a stable
            // instance.
            val invalid = `$composer`.changed(selectedState) or `$composer`.changed(mode.ordinal) or
                `$composer`.changedInstance(store) or `$composer`.changed(onModeChanged)
            var remembered = `$composer`.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                // The UI state is set before the save and the callback, so the card shows the new
                // selection even if saving throws.
                remembered = {
                    selectedState.value = mode
                    store.saveAppearanceMode(mode)
                    onModeChanged.invoke(mode)
                }
                `$composer`.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            ProfileSettingsOptionCard(
                label,
                description,
                selected,
                onClick,
                null,
                vector,
                null,
                Dp(118.0f),
                `$composer`,
                12582912,
                80,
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
