/*
 * Renders a list of users' check-in submissions: one section picks a loading, error, empty or
 * filled state, and each filled row shows an avatar, a like button, a playback button with a
 * progress bar, and delete or report actions. All state comes in from the caller. Uuids name the
 * active, deleting and like-pending submissions, and each row's flags are worked out by matching
 * its uuid against them. Player position and duration count only for the active row. Other rows
 * fall back to the item's stored duration and zero progress, and submissionProgress turns those
 * milliseconds into the bar's fill fraction.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material.icons.rounded.ThumbUpOffAlt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Branches are tested in order, so an in-flight load with existing items still shows the list
 * rather than the loading card. Every tap is passed upward with the tapped item bound in, and
 * nothing is changed here.
 */
@Composable
fun CheckinUserSubmissionsSection(
    items: List<CheckinUserSubmission>,
    isLoading: Boolean,
    isLoadingMore: Boolean,
    hasNext: Boolean,
    isGuest: Boolean,
    errorMessage: String,
    activeSubmissionUuid: String,
    isActiveSubmissionPlaying: Boolean,
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    deletingSubmissionUuid: String,
    pendingLikeSubmissionUuid: String,
    allowDelete: Boolean,
    allowsReport: Boolean,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onPlaybackTap: (CheckinUserSubmission) -> Unit,
    onLikeTap: (CheckinUserSubmission) -> Unit,
    onDeleteTap: (CheckinUserSubmission) -> Unit,
    onReportTap: (CheckinUserSubmission) -> Unit,
    modifier: Modifier = Modifier,
    showHeader: Boolean = true,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (showHeader) {
            CheckinUserSubmissionsHeader(items = items)
        }

        when {
            // The loading card replaces content only on a first load, when there are no items yet.
            isLoading && items.isEmpty() -> {
                CheckinUserSubmissionCard {
                    LoadingBlock(AppStrings[R.string.media_6ced75efc389])
                }
            }

            // An error that arrives once items are already shown skips this card and appears as
            // the footer button in the list branch.
            errorMessage.isNotBlank() && items.isEmpty() -> {
                CheckinUserSubmissionCard {
                    ErrorBlock(message = errorMessage, onRetry = onRetry)
                }
            }

            // Reached when there is nothing to show and no load or error is active.
            items.isEmpty() -> {
                CheckinUserSubmissionCard {
                    CheckinEmptyText(AppStrings[R.string.media_be2ddaf07df1])
                }
            }

            else -> {
                // Each row is its own card with zero padding, because the row supplies its own
                // 14dp padding.
                items.forEach { item ->
                    val isActive = activeSubmissionUuid == item.uuid
                    // A row counts as active when its uuid equals activeSubmissionUuid, and only
                    // an active row can show the pause icon or a non-zero position.
                    CheckinUserSubmissionCard(contentPadding = 0.dp) {
                        CheckinUserSubmissionRow(
                            item = item,
                            isActive = isActive,
                            isPlaying = isActive && isActiveSubmissionPlaying,
                            positionMilliseconds = if (isActive) positionMilliseconds else 0L,
                            durationMilliseconds = if (isActive && durationMilliseconds > 0) {
                                durationMilliseconds
                            } else {
                                item.durationMilliseconds.toLong()
                            },
                            isDeleting = deletingSubmissionUuid == item.uuid,
                            isLikePending = pendingLikeSubmissionUuid == item.uuid,
                            likeDisabled = pendingLikeSubmissionUuid.isNotBlank(),
                            canDelete = item.isCurrentUser && allowDelete && !item.isGood,
                            canReport = allowsReport && !item.isCurrentUser,
                            onPlaybackTap = { onPlaybackTap(item) },
                            onLikeTap = { onLikeTap(item) },
                            onDeleteTap = { onDeleteTap(item) },
                            onReportTap = { onReportTap(item) },
                        )
                    }
                }

                when {
                    // An error takes precedence over hasNext, and this button calls onLoadMore
                    // rather than onRetry, so tapping it retries the next page.
                    errorMessage.isNotBlank() -> {
                        CheckinUserSubmissionCard {
                            TextButton(
                                onClick = onLoadMore,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(errorMessage)
                            }
                        }
                    }

                    // With no error and no next page, no footer is drawn at all.
                    hasNext -> {
                        CheckinUserSubmissionCard {
                            // The button is disabled while a page loads, so repeated taps cannot
                            // queue up extra loads.
                            TextButton(
                                onClick = onLoadMore,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoadingMore,
                            ) {
                                if (isLoadingMore) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        strokeWidth = 2.dp,
                                    )
                                    Spacer(Modifier.width(8.dp))
                                }
                                Text(
                                    AppStrings[
                                        when {
                                                    isGuest -> R.string.media_7de670de88dc
                                                    isLoadingMore -> R.string.media_30350f719a56
                                                    else -> R.string.media_3a0fab4978fb
                                                }
                                    ],
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The count shows items.size, meaning the number of loaded submissions, not any server-side total.
 * It is hidden when the list is empty.
 */
@Composable
fun CheckinUserSubmissionsHeader(
    items: List<CheckinUserSubmission>,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes the title take the remaining width, which pushes the count to the right
        // edge.
        Text(
            text = AppStrings[R.string.media_dc18285e7ea4],
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            color = checkinSecondaryText,
        )
        if (items.isNotEmpty()) {
            Text(
                text = AppStrings[R.string.media_9e83a13d9b44, items.size],
                style = MaterialTheme.typography.bodySmall,
                color = checkinTertiaryText,
                maxLines = 1,
            )
        }
    }
}

/**
 * Shared card for every state. The default 14dp padding suits the status blocks, and submission
 * rows pass 0.
 */
@Composable
private fun CheckinUserSubmissionCard(
    contentPadding: androidx.compose.ui.unit.Dp = 14.dp,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = checkinSurface,
    ) {
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            content()
        }
    }
}

/**
 * Pure layout: every flag and duration is computed by the caller. The top line holds the name and
 * the like control, the middle line holds playback, and an optional bottom line holds the actions.
 */
@Composable
private fun CheckinUserSubmissionRow(
    item: CheckinUserSubmission,
    isActive: Boolean,
    isPlaying: Boolean,
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    isDeleting: Boolean,
    isLikePending: Boolean,
    likeDisabled: Boolean,
    canDelete: Boolean,
    canReport: Boolean,
    onPlaybackTap: () -> Unit,
    onLikeTap: () -> Unit,
    onDeleteTap: () -> Unit,
    onReportTap: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        CheckinSubmissionAvatar(item = item, modifier = Modifier.size(48.dp))

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted column takes the space left over by the like button, so a long name
                // or meta text is ellipsized instead of pushing the button off-screen.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (item.isVip) {
                            SmallBadge(text = AppStrings[R.string.media_9e087f2afcda], color = checkinSuccess)
                        }
                        Text(
                            text = item.displayName,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        if (item.isCurrentUser) {
                            SmallBadge(text = AppStrings[R.string.media_a82c993d7388], color = checkinBrand)
                        }
                    }
                    // Meta text is optional, and a blank value drops the line entirely.
                    if (item.metaText.isNotBlank()) {
                        Text(
                            text = item.metaText,
                            style = MaterialTheme.typography.bodySmall,
                            color = checkinSecondaryText,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // The like button uses likeDisabled, not isLikePending, so rows without a pending
                // request are also locked while any like is in flight.
                TextButton(
                    onClick = onLikeTap,
                    enabled = !likeDisabled,
                ) {
                    // The spinner replaces the thumb icon, but the count beside it stays visible.
                    if (isLikePending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(
                            imageVector = if (item.hasLiked) {
                                Icons.Rounded.ThumbUp
                            } else {
                                Icons.Rounded.ThumbUpOffAlt
                            },
                            contentDescription = if (item.hasLiked) AppStrings[R.string.media_5907f05aa402] else AppStrings[R.string.media_e07f300d0c2f],
                            modifier = Modifier.size(18.dp),
                            tint = if (item.hasLiked) checkinWarning else checkinSecondaryText,
                        )
                    }
                    // A count of zero or less shows only the icon.
                    if (item.likeCount > 0) {
                        Spacer(Modifier.width(3.dp))
                        Text(item.likeCount.toString())
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The playback button is disabled when the item has no sound, though its icon
                // still follows isPlaying and isActive.
                IconButton(
                    onClick = onPlaybackTap,
                    modifier = Modifier.size(38.dp),
                    enabled = item.sound.isNotBlank(),
                ) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        contentDescription = if (isPlaying) AppStrings[R.string.media_8dbc2cfdca43] else AppStrings[R.string.media_39fc2ae803e9],
                        tint = if (isActive) checkinBrand else checkinSecondaryText,
                    )
                }
                // Progress and the clock both use the resolved duration from the section, so they
                // agree for active and idle rows.
                CheckinSubmissionProgress(
                    progress = submissionProgress(positionMilliseconds, durationMilliseconds),
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = formatClock(durationMilliseconds),
                    style = MaterialTheme.typography.bodySmall,
                    color = checkinSecondaryText,
                )
            }

            // The action row is left out entirely when neither action applies, so it takes no
            // space.
            if (canDelete || canReport) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (canDelete) {
                        // Disabled while this item is being deleted. The disabled color keeps the
                        // danger tint at 45% alpha, so the spinner still reads as a delete action.
                        TextButton(
                            onClick = onDeleteTap,
                            modifier = Modifier.height(36.dp),
                            enabled = !isDeleting,
                            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = checkinDanger,
                                disabledContentColor = checkinDanger.copy(alpha = 0.45f),
                            ),
                        ) {
                            // The spinner replaces both the icon and the label for as long as the
                            // deletion runs.
                            if (isDeleting) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(14.dp),
                                    strokeWidth = 2.dp,
                                    color = checkinDanger,
                                )
                            } else {
                                Icon(
                                    imageVector = Icons.Rounded.DeleteOutline,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                )
                                Spacer(Modifier.width(12.dp))
                                Text(
                                    AppStrings[R.string.media_bfc8478b9b64],
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                    if (canReport) {
                        TextButton(onClick = onReportTap) {
                            ReportFlag()
                        }
                    }
                }
            }
        }
    }
}

/**
 * The initial is drawn first and the image is stacked above it at the full circle size. Wherever
 * the image draws nothing, the initial beneath stays visible.
 */
@Composable
private fun CheckinSubmissionAvatar(
    item: CheckinUserSubmission,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(checkinBrandWash),
        contentAlignment = Alignment.Center,
    ) {
        // take(1) on an empty name gives an empty string, and ifBlank also catches a name that
        // starts with whitespace. Either case falls back to the string resource.
        val initial = item.displayName.take(1).ifBlank { AppStrings[R.string.media_9513d5330d4c] }
        Text(
            text = initial,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = checkinBrand,
        )
        // No image request is made for a blank URL, which leaves just the initial.
        if (item.avatarUrl.isNotBlank()) {
            AsyncImage(
                model = item.avatarUrl,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * The track is the row background, and the fill is a spacer whose width is the progress fraction.
 * For example, 0.25 covers a quarter of the track.
 */
@Composable
private fun CheckinSubmissionProgress(
    progress: Float,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(4.dp)
            .clip(RoundedCornerShape(50))
            .background(checkinTrack),
    ) {
        Spacer(
            modifier = Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .height(4.dp)
                .background(checkinBrand),
        )
    }
}

/**
 * Text and background share one color, with the background at 10% alpha, so each badge only needs
 * a single color argument.
 */
@Composable
private fun SmallBadge(
    text: String,
    color: androidx.compose.ui.graphics.Color,
) {
    Text(
        text = text,
        modifier = Modifier
            .background(color.copy(alpha = 0.10f), RoundedCornerShape(50))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = color,
    )
}

/**
 * Converts a playback position into the fill fraction for CheckinSubmissionProgress.
 */
private fun submissionProgress(positionMilliseconds: Long, durationMilliseconds: Long): Float {
    // A zero or negative duration returns 0 instead of dividing by zero. Idle rows reach here with
    // a position of 0, so they show empty bars either way.
    if (durationMilliseconds <= 0L) return 0f
    // Division is done in Double and then clamped. For example, 30000 / 120000 gives 0.25, and a
    // position past the end, such as 130000 / 120000, is clamped to 1.
    return (positionMilliseconds.toDouble() / durationMilliseconds).toFloat().coerceIn(0f, 1f)
}
