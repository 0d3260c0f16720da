/*
 * Draws one appearance-mode option of a lazy grid as a selectable card. The grid calls invoke with
 * an index into items. Tapping a card changes the shared selected state first, then saves the mode
 * through the store, then calls onModeChanged with it.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.AppAppearanceMode

internal class AppearanceItemContent(
    private val items: List<AppAppearanceMode>,
    private val selectedState: MutableState<AppAppearanceMode>,
    private val store: ProfileSettingsStore,
    private val onModeChanged: (AppAppearanceMode) -> Unit,
) {
    @Composable
    operator fun invoke(it: LazyGridItemScope, index: Int) {
        val mode = items[index]
        val label = mode.label
        val description = mode.description
        val vector: ImageVector = appearanceIcon(mode)
        // A card shows as selected when its mode equals the current value of the shared state.
        val selected = selectedState.value == mode
        // The click lambda is rebuilt only when the state, the mode's ordinal, the store or the
        // callback changes.
        val onClick = remember(selectedState, mode.ordinal, store, onModeChanged) {
            {
                selectedState.value = mode
                store.saveAppearanceMode(mode)
                onModeChanged.invoke(mode)
            }
        }
        ProfileSettingsOptionCard(
            title = label,
            description = description,
            selected = selected,
            onClick = onClick,
            icon = vector,
            artworkHeight = 118.dp,
        )
    }
}
