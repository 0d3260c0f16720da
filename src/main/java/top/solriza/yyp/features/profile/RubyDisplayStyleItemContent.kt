/*
 * Draws one selectable card for each display style in a lazy grid. Tapping a card sets the shared
 * selection, saves the style, then notifies the caller, in that order.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

internal class RubyDisplayStyleItemContent(
    private val items: List<RubyTokenDisplayStyle>,
    private val selected: MutableState<RubyTokenDisplayStyle>,
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    val style = items[index]
    ProfileSettingsOptionCard(title = style.label,
        description = style.settingDescription,
        selected = selected.value == style,
        onClick = remember(selected, style, store, onSettingsChanged) { {
            selected.value = style
            store.saveRubyDisplayStyle(style)
            onSettingsChanged()
          } },
        artworkHeight = 132.dp)
  }
}
