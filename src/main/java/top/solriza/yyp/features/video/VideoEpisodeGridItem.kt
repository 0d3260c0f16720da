/*
 * Renders the episode at the given index as a card. Clicking a locked episode stores it in
 * blockedItem. Clicking an unlocked one opens its detail path built from the uuid and access
 * token. An unlocked episode with a blank uuid does nothing on click.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyGridItemScope.VideoEpisodeGridItem(
    items: List<VideoEpisodeListItem>,
    index: Int,
    onOpenProductPath: (String) -> Unit,
    blockedItem: MutableState<VideoEpisodeListItem?>,
) {
    val item = items[index]
    VideoEpisodeListCard(
        item = item,
        onClick = {
            when {
                // Locked episodes are shown in the blocked-item prompt instead of being opened
                item.mediaListAccessPresentation.isLocked -> {
                    blockedItem.value = item
                }
                item.uuid.isNotBlank() -> onOpenProductPath(videoEpisodeDetailProductPath(item.uuid, item.accessToken))
            }
        },
    )
}
