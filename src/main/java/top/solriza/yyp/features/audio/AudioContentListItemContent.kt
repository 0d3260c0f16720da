/*
 * Builds the composable for each lazy list row in the same way as the grid version. The difference
 * is that it leaves the card's third argument at its default and passes the click handler by name.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AudioContentListItemContent(
    private val items: List<AudioContentListItem>,
    private val openItem: (AudioContentListItem) -> Unit,
    private val listQuery: AudioContentListQuery,
    private val activeTagSlug: MutableState<String?>,
    private val activeTagId: MutableState<String?>,
    private val activeSpeechRate: MutableState<String?>,
) {
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        val currentQuery = audioContentListCurrentQuery(listQuery, activeTagSlug, activeTagId, activeSpeechRate)
        val onOpen = remember(openItem, item) { { openItem(item) } }
        AudioContentListItemCard(item, currentQuery, onClick = onOpen)
    }
}
