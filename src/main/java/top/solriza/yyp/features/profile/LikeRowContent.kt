/*
 * Draws one row of the received-likes list, reading the shared list and paging state to decide the
 * row's edge styling, and wires the check-in open action to its click.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class LikeRowContent(
    private val item: ProfileReceivedLikeItem,
    private val index: Int,
    private val onOpenProductPath: (String) -> Unit,
    private val items: MutableState<List<ProfileReceivedLikeItem>>,
    private val hasNext: MutableState<Boolean>,
    private val loadMoreError: MutableState<String>,
    private val noticeText: MutableState<String>,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // The states are read through delegates, so the row recomposes when the list, hasNext or
        // the load-more error changes.
        val currentItems by items
        val itemsHasNext by hasNext
        val itemsLoadMoreError by loadMoreError
        // noticeText is not a key because the same state holder is only written to.
        val openItem = remember(item, onOpenProductPath) {
            CheckinOpenAction(
                item = item,
                onOpenProductPath = onOpenProductPath,
                noticeText = noticeText,
            )
        }
        // isLast needs the final index, no further page and a blank error: with 5 items and index
        // 4, it is true only if hasNext is false and loadMoreError is blank.
        ProfileLikeMessageRow(
            modifier = modifier,
            item = item,
            isFirst = index == 0,
            isLast = index == currentItems.lastIndex && !itemsHasNext && itemsLoadMoreError.isBlank(),
            onOpen = openItem,
        )
    }
}
