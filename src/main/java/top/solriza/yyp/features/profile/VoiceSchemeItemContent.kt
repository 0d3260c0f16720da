/*
 * Draws one selectable card with a person icon for each voice scheme in a lazy grid. A tap sets
 * the shared selection, saves the scheme, then notifies the caller.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class VoiceSchemeItemContent(
    private val items: List<ProfileVoiceScheme>,
    private val selected: MutableState<ProfileVoiceScheme>,
    private val store: ProfileSettingsStore,
    private val onSettingsChanged: () -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    val scheme = items[index]
    ProfileSettingsOptionCard(title = scheme.label,
        description = scheme.description,
        selected = selected.value == scheme,
        onClick = remember(selected, scheme, store, onSettingsChanged) { {
            selected.value = scheme
            store.saveVoiceScheme(scheme)
            onSettingsChanged()
          } },
        icon = Icons.Filled.Person,
        artworkHeight = 112.dp)
  }
}
