/*
 * Supplies the Compose pieces the song search pages are assembled from. The header and the centred
 * content both limit their column with yypReadableWidth and pageHorizontalPadding from
 * YypWindowAdaptiveInfo, so they line up on any window width. Layout choices arrive as arguments
 * (info, columns, isNotCompact) and every action is a callback, so none of these pieces holds
 * state of its own. Both the new-songs list and the search results go through one generic tile
 * grid, and messages come as either an inline card or a dialog.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.core.ui.yypReadableWidth

// The small pieces the song search pages are built from: top-bar buttons, the search header,
// section titles, chips, song tiles and the message card and dialog.

/** Background and text colour of the hot-singer chips; the chips take them in turn. */
internal val SongHotChipColors: List<Pair<Color, Color>> = listOf(
    Color(0xFFE8F0FE) to Color(0xFF1D4ED8),
    Color(0xFFFFF1E6) to Color(0xFFC2410C),
    Color(0xFFEAF7EE) to Color(0xFF15803D),
    Color(0xFFF3EDFD) to Color(0xFF7E22CE),
)

@Composable
internal fun SongTopBarBackButton(onBack: () -> Unit) {
    // The arrow content is the arrowBackIcon lambda held by SongDetailScreenComposables.
    IconButton(onClick = onBack, content = SongDetailScreenComposables.arrowBackIcon)
}

@Composable
internal fun SongTopBarActionButton(text: String, onClick: () -> Unit) {
    // A text action rather than an icon, in SongSummaryBlue and semibold.
    TextButton(onClick = onClick) {
        Text(text = text, color = SongSummaryBlue, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The search field on its header band. Both the keyboard's search key and the search icon run
 * [onSearch]; [hint] shows under the field when not blank, and [extra] after it.
 */
@Composable
internal fun SongSearchHeaderBlock(
    value: String,
    placeholder: String,
    hint: String,
    info: YypWindowAdaptiveInfo,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    // The band's background spans the full width, while TopCenter centres the capped column inside
    // it; on wide windows the field stays at the readable width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(SongHeaderBackground),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier
                .yypReadableWidth(info)
                .fillMaxWidth()
                .padding(horizontal = info.pageHorizontalPadding, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The search icon and the keyboard's Search key both call onSearch with nothing
            // checked or trimmed here. The fill is SongSearchFieldColor whether focused or not, so
            // focus changes only the border, to SongSummaryBlue at 65% alpha.
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(placeholder, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                trailingIcon = {
                    IconButton(onClick = onSearch) {
                        Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.tab_search))
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = SongSearchFieldColor,
                    unfocusedContainerColor = SongSearchFieldColor,
                    focusedBorderColor = SongSummaryBlue.copy(alpha = 0.65f),
                    unfocusedBorderColor = SongOutlineColor,
                ),
            )
            // A blank hint adds no Text, so spacedBy puts no extra 10dp gap in the column.
            if (hint.isNotBlank()) {
                Text(text = hint, color = SongSecondaryText, style = MaterialTheme.typography.bodySmall)
            }
            // extra comes last, after the hint; its default lambda draws nothing.
            extra()
        }
    }
}

@Composable
internal fun SongSectionTitle(text: String) {
    // Section headings use the primary text colour in semibold titleMedium.
    Text(
        text = text,
        color = SongPrimaryText,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * colors is a (background, text) pair, as in SongHotChipColors. isNotCompact widens the padding
 * from 14 by 8dp to 18 by 10dp.
 */
@Composable
internal fun SongHotSearchChip(
    text: String,
    colors: Pair<Color, Color>,
    isNotCompact: Boolean,
    onClick: () -> Unit,
) {
    Surface(onClick = onClick, shape = RoundedCornerShape(18.dp), color = colors.first) {
        // The text is held to one line with no overflow set, so a long name is clipped.
        Text(
            text = text,
            modifier = Modifier.padding(
                horizontal = if (isNotCompact) 18.dp else 14.dp,
                vertical = if (isNotCompact) 10.dp else 8.dp,
            ),
            color = colors.second,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
        )
    }
}

/** The new songs as tiles, [columns] to a row. */
@Composable
internal fun SongRecentSection(
    items: List<SongSearchHotItem>,
    columns: Int,
    onOpen: (SongSearchHotItem) -> Unit,
) {
    // onOpen gets the whole SongSearchHotItem back, not just its name.
    SongTileGrid(items, columns) { item ->
        SongTile(title = item.name, subtitle = item.singer, onClick = { onOpen(item) })
    }
}

/** The search results as tiles, [columns] to a row, each with its recommended lyric line. */
@Composable
internal fun SongResultSection(
    items: List<SongListItem>,
    columns: Int,
    onOpen: (SongListItem) -> Unit,
) {
    // A blank name falls back to getDisplayTitle(). The subtitle joins singer and recommendLyric
    // with " · " and drops blank parts: a singer alone shows only the singer, and two blanks give
    // an empty subtitle, which SongTile then hides.
    SongTileGrid(items, columns) { item ->
        SongTile(
            title = item.name.ifBlank { item.getDisplayTitle() },
            subtitle = listOf(item.singer, item.recommendLyric).filter { it.isNotBlank() }.joinToString(" · "),
            onClick = { onOpen(item) },
        )
    }
}

/** Caps [content] at the page's readable width and centres it, with the page's side padding. */
@Composable
internal fun SongSearchCenteredContent(
    info: YypWindowAdaptiveInfo,
    content: @Composable () -> Unit,
) {
    // Uses the same width cap and side padding as the header column, so content placed in it lines
    // up with the search field.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Box(
            modifier = Modifier
                .yypReadableWidth(info)
                .fillMaxWidth()
                .padding(horizontal = info.pageHorizontalPadding),
        ) {
            content()
        }
    }
}

@Composable
internal fun SongMessageCard(
    modifier: Modifier,
    title: String,
    message: String,
    actionText: String,
    onAction: () -> Unit,
) {
    // Unlike SongFeedbackStatusCard it has no icon, the button keeps the default colours, and the
    // caller must pass a modifier.
    Surface(modifier = modifier, shape = RoundedCornerShape(18.dp), color = SongPanelColor) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(message, color = SongSecondaryText, style = MaterialTheme.typography.bodyMedium)
            Button(onClick = onAction) {
                Text(actionText)
            }
        }
    }
}

@Composable
internal fun SongMessageDialog(title: String, message: String, onDismiss: () -> Unit) {
    // The confirm button and onDismissRequest (back press or a tap outside) both call onDismiss.
    // The button label is a lambda held by SongDetailScreenComposables.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss, content = SongDetailScreenComposables.firstTextButtonText)
        },
        title = { Text(title) },
        text = { Text(message) },
    )
}

@Composable
private fun <T> SongTileGrid(items: List<T>, columns: Int, tile: @Composable (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked is given at least 1, so a columns value of 0 or less still gives one tile per
        // row. In that case repeat gets a negative count and adds no spacer. With 5 items and 2
        // columns the rows hold 2, 2 and 1, and the last row gets one Spacer.
        items.chunked(columns.coerceAtLeast(1)).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each tile sits in a weight(1f) box, so the cells of a row share the width
                // equally.
                row.forEach { item ->
                    Box(modifier = Modifier.weight(1f)) { tile(item) }
                }
                // A short last row keeps the tiles the width of the full rows.
                repeat(columns - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun SongTile(title: String, subtitle: String, onClick: () -> Unit) {
    // Taps are taken through Modifier.clickable on the surface, not through the Surface onClick
    // overload that the chips use.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = SongPanelColor,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The title keeps to one line and the subtitle to two, both ending in an ellipsis.
            Text(
                text = title,
                color = SongPrimaryText,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle adds no Text, so such a tile is shorter than its neighbours, since
            // the row does not make its tiles the same height.
            if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    color = SongSecondaryText,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
