/*
 * Draws the home entry at index as a portal card wired to the product-path callback.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun AudioContentHomeItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<AudioContentPortalEntry>,
    onOpenProductPath: (String) -> Unit,
) {
    // Throws if index falls outside items.
    val entry = items[index]
    AudioPortalCard(
        entry = entry,
        onOpenProductPath = onOpenProductPath,
    )
}
