/*
 * Draws one pinyin-scheme option of a lazy grid as a selectable card, with the grid supplying an
 * index into items. Tapping a card changes the shared selected state, then saves the scheme
 * through the store, then calls onSettingsChanged with no argument. Recommended schemes also get a
 * localized badge.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme

internal class PinyinItemContent(
    private val items: List<RubyPinyinScheme>,
    private val selectedState: MutableState<RubyPinyinScheme>,
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit,
) {
    @Composable
    operator fun invoke(it: LazyGridItemScope, index: Int) {
        val scheme = items[index]
        val label = scheme.label
        val settingDescription = scheme.settingDescription
        // Only a scheme flagged as recommended gets badge text. Every other scheme passes an empty
        // string.
        val badge = if (scheme.isRecommended) AppStrings.get(top.solriza.yyp.R.string.shell_62b46f24ae40) else ""
        // A card shows as selected when its scheme equals the current value of the shared state.
        val selected = selectedState.value == scheme
        // The click lambda is rebuilt only when the state, the scheme's ordinal, the store or the
        // callback changes.
        val onClick = remember(selectedState, scheme.ordinal, store, onSettingsChanged) {
            {
                selectedState.value = scheme
                store.savePinyinScheme(scheme)
                onSettingsChanged.invoke()
            }
        }
        ProfileSettingsOptionCard(
            title = label,
            description = settingDescription,
            selected = selected,
            onClick = onClick,
            badge = badge,
            artworkHeight = 112.dp,
        )
    }
}
