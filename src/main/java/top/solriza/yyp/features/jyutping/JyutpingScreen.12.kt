/*
 * Supplies a flat card surface for the lookup screen's panels and three small setters that write
 * new values into Compose state holders. The card takes its padding from the UI metrics
 * composition local and its fill colour from the caller's lookup colours. Writing through the
 * setters replaces the whole value, which Compose reads as a state change.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Built once at file level, so every panel shares the same shape instance.
 */
private val panelShape = RoundedCornerShape(8.dp)

// Flat elevated card used as the shared surface for the screen's panels.
@Composable
internal fun PanelSurface(
    modifier: Modifier = Modifier,
    colors: JyutpingLookupColors,
    content: @Composable () -> Unit,
) {
    // Only readable during composition, so padding follows whatever metrics the caller's tree
    // provides.
    val metrics = LocalYypUiMetrics.current
    // The caller's modifier is applied before fillMaxWidth is appended; zero elevation leaves the
    // container colour alone to set the panel apart.
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = panelShape,
        colors =
            CardDefaults.elevatedCardColors(
                containerColor = colors.surface,
            ),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier.padding(metrics.panelContentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = { content() },
        )
    }
}

/**
 * Replaces the held string outright rather than changing it in place.
 */
private fun setString(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * A new list must be passed, because changing the existing list does not assign the state.
 */
private fun setGroups(
    state: MutableState<List<JyutpingCharacterGroup>>,
    value: List<JyutpingCharacterGroup>,
) {
    state.value = value
}

private fun setHistory(
    state: MutableState<List<String>>,
    value: List<String>,
) {
    state.value = value
}
