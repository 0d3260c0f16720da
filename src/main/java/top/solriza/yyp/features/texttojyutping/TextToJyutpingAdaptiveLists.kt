/*
 * Draws the saved-item and export-record lists of the text-to-Jyutping feature as Compose grids,
 * cards and rows. Each list composable takes a ui-state object and callbacks from its caller, and
 * has no state of its own. Item taps, delete, open, share and load-more go straight back out
 * through those callbacks. Progress flags and uuids decide per item whether a spinner replaces an
 * icon and whether a control is disabled. The export-record views come in two forms: full-width
 * divided rows (ExportRecordRow) and cards in a two-column grid (ExportRecordAdaptiveCard). Shared
 * shapes and colour getters keep these forms looking alike.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Corner radius shared by the saved-item cards. The export-record cards set their own 8.dp shape
 * instead.
 */
private val adaptiveCardShape = RoundedCornerShape(10.dp)
/**
 * The radius is far larger than any tag or button here can be tall, so the shape draws fully
 * rounded pill ends. A 36dp-tall button still gets semicircular ends, because the radius is
 * clamped to half the height.
 */
private val adaptiveActionShape = RoundedCornerShape(999.dp)
private val adaptiveCardBorderColor @Composable get() = TextToJyutpingColors.subtleStroke
internal val adaptivePrimaryBlue @Composable get() = TextToJyutpingColors.primaryBlue
private val adaptiveSecondaryText @Composable get() = TextToJyutpingColors.secondaryText

/**
 * Shows saved items as a responsive card grid, with an optional full-width load-more button after
 * the last card. The caller owns paging and deletion. This composable only reports taps through
 * onOpen, onDelete and onLoadMore.
 */
@Composable
fun TextToJyutpingSavedAdaptiveGridContent(
    uiState: TextToJyutpingSavedListUiState,
    modifier: Modifier = Modifier,
    onOpen: (TextToJyutpingSavedItem) -> Unit,
    onDelete: (TextToJyutpingSavedItem) -> Unit,
    onLoadMore: () -> Unit
) {
    // Adaptive columns fit as many 300dp-minimum tracks as the width allows, counting the 12dp
    // gaps. At 700dp wide: (700+12)/(300+12) = 2.28, which gives 2 columns of (700−12)/2 = 344dp
    // each. Below 300dp there is still one column.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 300.dp),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Items are keyed by uuid so that Compose keeps each card's state when items are inserted
        // or removed. Each uuid must be unique within uiState.items, because lazy grids reject
        // duplicate keys. Only the card whose uuid equals deletingUuid shows its deleting state.
        items(uiState.items, key = { it.uuid }) { item ->
            SavedAdaptiveCard(
                item = item,
                isDeleting = uiState.deletingUuid == item.uuid,
                onOpen = { onOpen(item) },
                onDelete = { onDelete(item) }
            )
        }

        // The button appears only when another page exists and no full load is running. While a
        // load-more is in progress the button stays visible, but LoadMoreButton disables it.
        if (uiState.hasNext && !uiState.loading) {
            // maxLineSpan makes the button take a whole row, whatever the column count is at that
            // moment.
            item(span = { GridItemSpan(maxLineSpan) }) {
                LoadMoreButton(uiState.loadingMore, onLoadMore)
            }
        }
    }
}

/**
 * Full-width page-background strip with an info icon and a fixed explanatory string.
 * ExportRecordAdaptiveNotice shows the same string in card form.
 */
@Composable
fun ExportRecordNoticeRow() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TextToJyutpingColors.pageBackground)
            .padding(horizontal = 26.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = adaptivePrimaryBlue
        )
        // maxLines = 2 caps the notice height. Text that is longer is cut off, because no overflow
        // mode is set.
        Text(
            text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_1af01d32),
            color = adaptiveSecondaryText,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 2
        )
    }
}

/**
 * One export record drawn as a full-width list row: title and tags, optional date lines, then Open
 * and Share actions, closed by a divider. The sharing flag comes from the caller and drives the
 * Share button's label, spinner and disabled state.
 */
@Composable
fun ExportRecordRow(
    record: TextToJyutpingExportRecord,
    sharing: Boolean,
    onOpen: () -> Unit,
    onShare: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(TextToJyutpingColors.surface)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 26.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the title column take the remaining row width, so a long title
                // wraps to two lines and then ellipsizes rather than pushing the row wider.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = record.displayTitle,
                        color = TextToJyutpingColors.primaryText,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    ExportRecordMetaLine(record)
                }
            }

            // Each date line is a formatted string with the label as its argument. A blank label
            // drops its line entirely, and when both are blank the column has no children.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (record.createdAtLabel.isNotBlank()) {
                    Text(
                        text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_1d21be5e,record.createdAtLabel),
                        color = adaptiveSecondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                if (record.expiresAtLabel.isNotBlank()) {
                    Text(
                        text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_e8ea2895,record.expiresAtLabel),
                        color = adaptiveSecondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // spacedBy with Alignment.End packs both buttons against the right edge, 10dp apart.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ExportRecordActionButton(
                    text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_65fc81e1),
                    icon = Icons.AutoMirrored.Outlined.OpenInNew,
                    onClick = onOpen
                )
                // While sharing, the label switches to a second string, the icon becomes a
                // spinner, and clicks are disabled so onShare cannot fire again for this row. Open
                // stays enabled.
                ExportRecordActionButton(
                    text = AppStrings.get(if (sharing) R.string.learning_text_to_jyutping_adaptive_lists_4f1f8aa3 else R.string.learning_text_to_jyutping_adaptive_lists_7a924341),
                    icon = Icons.Outlined.Share,
                    isLoading = sharing,
                    enabled = !sharing,
                    onClick = onShare
                )
            }
        }
        // The divider sits outside the padded inner column, so it runs edge to edge beneath each
        // row.
        HorizontalDivider(color = TextToJyutpingColors.divider)
    }
}

/**
 * Tag line for the list-row form. FlowRow wraps the tags and the file size onto further lines when
 * the row is too narrow, using 6dp vertical gaps.
 */
@Composable
private fun ExportRecordMetaLine(record: TextToJyutpingExportRecord) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Only a format value exactly equal to "pdf" gets the fixed colour. The comparison is
        // case-sensitive, so any other value, including "PDF", uses the primary blue.
        ExportRecordTag(
            text = record.formatLabel,
            color = if (record.format == "pdf") Color(0xFFFF9500) else adaptivePrimaryBlue
        )
        ExportRecordTag(
            text = record.sizeLabel,
            color = adaptiveSecondaryText
        )
        // The file size is shown as plain text, not a tag, and only when its label is not blank.
        if (record.fileSizeLabel.isNotBlank()) {
            Text(
                text = record.fileSizeLabel,
                color = adaptiveSecondaryText,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Pill tag whose background is the same colour as its text at 10% alpha. Callers pass one colour
 * and get both a tint and a readable foreground.
 */
@Composable
private fun ExportRecordTag(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier
            .background(color = color.copy(alpha = 0.10f), shape = adaptiveActionShape)
            .padding(horizontal = 9.dp, vertical = 3.dp),
        color = color,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Pill-shaped action used by ExportRecordRow. widthIn(min = 92.dp) keeps short labels from
 * shrinking the pill, and enabled only gates the click. The surface colour does not change when
 * disabled.
 */
@Composable
private fun ExportRecordActionButton(
    text: String,
    icon: ImageVector,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .widthIn(min = 92.dp)
            .clickable(enabled = enabled, onClick = onClick),
        shape = adaptiveActionShape,
        color = TextToJyutpingColors.mutedActionSurface
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 18dp spinner stands in for the 20dp icon, so the label stays in place while
            // loading with only a 2dp change in width.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = adaptivePrimaryBlue,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = adaptivePrimaryBlue
                )
            }
            Text(
                text = text,
                color = adaptivePrimaryBlue,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
    }
}

/**
 * Saved-item card. Tapping anywhere opens the item, or a delete icon can be tapped. isDeleting
 * disables the card tap and swaps the delete icon and chevron for a spinner, so neither open nor
 * delete can be triggered again for an item that is being deleted.
 */
@Composable
internal fun SavedAdaptiveCard(
    item: TextToJyutpingSavedItem,
    isDeleting: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit
) {
    // heightIn(min = 112.dp) keeps one-line titles the same height as two-line ones, so cards in a
    // grid row line up. The clickable comes after the size modifiers, so its touch area covers the
    // whole card.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 112.dp)
            .clickable(enabled = !isDeleting, onClick = onOpen),
        shape = adaptiveCardShape,
        color = TextToJyutpingColors.surface,
        border = BorderStroke(width = 1.dp, color = adaptiveCardBorderColor)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = item.displayTitle,
                    color = TextToJyutpingColors.primaryText,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // A blank displayDate falls back to a fixed localized string, so the second line
                // is never empty and every card keeps two text lines.
                val dateText = item.displayDate.takeIf { it.isNotBlank() }
                    ?: AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_2d2cdabf)
                Text(
                    text = dateText,
                    color = adaptiveSecondaryText,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The IconButton takes its own clicks, so tapping delete calls onDelete without also
            // opening the card.
            if (isDeleting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = adaptivePrimaryBlue,
                    strokeWidth = 2.dp
                )
            } else {
                IconButton(onClick = onDelete) {
                    Icon(
                        imageVector = Icons.Outlined.DeleteOutline,
                        contentDescription = null,
                        tint = TextToJyutpingColors.dangerText
                    )
                }
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = TextToJyutpingColors.tertiaryText
                )
            }
        }
    }
}

/**
 * Export records as a fixed two-column grid: a full-width first row, an optional error line, the
 * record cards, then optional load-more. sharingRecordUuid names the single record whose share is
 * in progress. A card shows the sharing state only when its uuid matches.
 */
@Composable
fun TextToJyutpingExportRecordAdaptiveGridContent(
    uiState: TextToJyutpingExportRecordListUiState,
    sharingRecordUuid: String,
    modifier: Modifier = Modifier,
    onOpen: (TextToJyutpingExportRecord) -> Unit,
    onShare: (TextToJyutpingExportRecord) -> Unit,
    onLoadMore: () -> Unit
) {
    // Fixed(2) gives two equal columns at every width, unlike the saved grid. Each card is (width
    // − 12dp) / 2 wide, for example 344dp at 700dp.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A header item spanning every column. Its content is a lambda held in
        // ComposableSingletonsTextToJyutpingAdaptiveLists.
        item(
            span = { GridItemSpan(maxLineSpan) },
            content = ComposableSingletonsTextToJyutpingAdaptiveLists.`lambda$17116860`,
        )

        // The error text gets its own full-width row above the cards and only appears when it is
        // not blank. The records below are still listed.
        if (uiState.displayErrorText.isNotBlank()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    text = uiState.displayErrorText,
                    color = TextToJyutpingColors.dangerText,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // Keyed by record uuid. The same uniqueness rule as the saved grid applies, so repeated
        // uuids in uiState.records are rejected by the grid.
        items(uiState.records, key = { it.uuid }) { record ->
            ExportRecordAdaptiveCard(
                record = record,
                isSharing = record.uuid == sharingRecordUuid,
                onOpen = { onOpen(record) },
                onShare = { onShare(record) }
            )
        }

        // Same gating as the saved grid: hidden during a full load, shown and disabled during a
        // load-more.
        if (uiState.hasNext && !uiState.loading) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                LoadMoreButton(uiState.loadingMore, onLoadMore)
            }
        }
    }
}

/**
 * Card-form version of ExportRecordNoticeRow: the same string in a rounded action-coloured
 * surface, with a smaller icon and bodySmall text.
 */
@Composable
internal fun ExportRecordAdaptiveNotice() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = TextToJyutpingColors.actionSurface
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = adaptivePrimaryBlue
            )
            Text(
                text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_1af01d32),
                color = adaptiveSecondaryText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Grid-card form of an export record. Its content order matches ExportRecordRow. The whole card
 * stays clickable and calls onOpen even while isSharing is true. Only the Share button is disabled
 * then.
 */
@Composable
private fun ExportRecordAdaptiveCard(
    record: TextToJyutpingExportRecord,
    isSharing: Boolean,
    onOpen: () -> Unit,
    onShare: () -> Unit
) {
    // The card has no minimum height. Heights follow the content, such as one or two title lines
    // and the optional date lines.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen),
        shape = RoundedCornerShape(8.dp),
        color = TextToJyutpingColors.surface,
        border = BorderStroke(width = 1.dp, color = adaptiveCardBorderColor)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = record.displayTitle,
                color = TextToJyutpingColors.primaryText,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            ExportRecordAdaptiveMetaLine(record)

            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (record.createdAtLabel.isNotBlank()) {
                    Text(
                        text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_1d21be5e,record.createdAtLabel),
                        color = adaptiveSecondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                if (record.expiresAtLabel.isNotBlank()) {
                    Text(
                        text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_e8ea2895,record.expiresAtLabel),
                        color = adaptiveSecondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ExportRecordAdaptiveActionButton(
                    text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_65fc81e1),
                    icon = Icons.AutoMirrored.Outlined.OpenInNew,
                    onClick = onOpen
                )
                // isSharing drives the label choice, the spinner and disabled clicks in one place,
                // so the three always agree.
                ExportRecordAdaptiveActionButton(
                    text = AppStrings.get(if (isSharing) R.string.learning_text_to_jyutping_adaptive_lists_4f1f8aa3 else R.string.learning_text_to_jyutping_adaptive_lists_7a924341),
                    icon = Icons.Outlined.Share,
                    isLoading = isSharing,
                    enabled = !isSharing,
                    onClick = onShare
                )
            }
        }
    }
}

/**
 * Tag line for the grid card. Unlike ExportRecordMetaLine, this is a single Row that never wraps,
 * which suits the narrower two-column cards.
 */
@Composable
private fun ExportRecordAdaptiveMetaLine(record: TextToJyutpingExportRecord) {
    // Because the row cannot wrap, the two tags are measured first. The file size text then gets
    // what width is left.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ExportRecordAdaptiveTag(
            text = record.formatLabel,
            color = if (record.format == "pdf") Color(0xFFFF9500) else adaptivePrimaryBlue
        )
        ExportRecordAdaptiveTag(
            text = record.sizeLabel,
            color = adaptiveSecondaryText
        )
        // maxLines = 1 with an ellipsis truncates the file size when the tags leave too little
        // room. In the FlowRow version it would move to the next line instead.
        if (record.fileSizeLabel.isNotBlank()) {
            Text(
                text = record.fileSizeLabel,
                color = adaptiveSecondaryText,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Same pill-tag drawing as ExportRecordTag: text colour plus a 10% alpha background of that
 * colour, for the grid card's tag line.
 */
@Composable
private fun ExportRecordAdaptiveTag(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier
            .background(color = color.copy(alpha = 0.10f), shape = adaptiveActionShape)
            .padding(horizontal = 9.dp, vertical = 3.dp),
        color = color,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Action pill for the grid card. Its layout and loading behaviour match ExportRecordActionButton:
 * the spinner replaces the icon, and enabled only gates the click.
 */
@Composable
private fun ExportRecordAdaptiveActionButton(
    text: String,
    icon: ImageVector,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .widthIn(min = 92.dp)
            .clickable(enabled = enabled, onClick = onClick),
        shape = adaptiveActionShape,
        color = TextToJyutpingColors.mutedActionSurface
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = adaptivePrimaryBlue,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = adaptivePrimaryBlue
                )
            }
            Text(
                text = text,
                color = adaptivePrimaryBlue,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
    }
}

/**
 * Full-width paging button shared by both grids. The caller's loading-more flag both disables it
 * and shows a spinner, so repeated taps cannot start a second page load while one is running.
 */
@Composable
internal fun LoadMoreButton(isLoadingMore: Boolean, onClick: () -> Unit) {
    // The fixed 44dp height keeps the button the same size when its text is swapped for the
    // spinner.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        enabled = !isLoadingMore
    ) {
        // The spinner is white rather than a theme colour, to contrast with the button's filled
        // container.
        if (isLoadingMore) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(AppStrings.get(R.string.learning_crat_article_screens_3a0fab49))
        }
    }
}
