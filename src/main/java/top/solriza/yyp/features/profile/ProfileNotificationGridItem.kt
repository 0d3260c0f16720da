/*
 * Renders one notification cell in a lazy grid at full width, with the type label, touch and
 * unread dot always on.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class ProfileNotificationGridItem(
    private val items: List<ProfileNotificationItem>,
    private val openingId: Int?,
    private val onOpen: (ProfileNotificationItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Only the row whose id equals openingId shows as opening, and none does when openingId is
        // null. The remember call keeps one click lambda while onOpen and item stay equal.
        ProfileNotificationRow(
            modifier = Modifier.fillMaxWidth(),
            item = item,
            showTypeLabel = true,
            touchEnabled = true,
            isOpening = openingId == item.id,
            showUnreadDot = true,
            onClick = remember(onOpen, item) { { onOpen(item) } },
        )
    }
}
