/*
 * Builds the Compose cards of the song request pages, all drawn as SongPanelColor surfaces with
 * 18dp corners. The list page shows one SongFeedbackRequestCard per request, and
 * SongFeedbackListRailItem gives each row after the first the same 760dp cap and 18dp sides. The
 * detail page stacks SongFeedbackDetailSummaryCard over SongFeedbackTimelineCard, both inside the
 * private SongFeedbackPanel. SongFeedbackStateCard is the centred column that
 * SongFeedbackStatusCard and SongFeedbackSubmitSuccessCard fill. Both the list card and the
 * summary card pass the server's status string to SongFeedbackStatusLabel, which shows only done
 * or pending.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// The cards the song request pages (list, detail and submit form) are built from.

val SongFeedbackPageBackground: Color
    @Composable get() = SongPageBackground

/** The submit button's colour; fixed, so it reads the same in both themes. */
val SongFeedbackPrimaryAction = Color(0xFF3B82F6)

/**
 * Green for finished work: the done status label and the icon shown after a newly created request.
 */
private val SongFeedbackDoneGreen = Color(0xFF16A34A)

/** A centred panel whose [content] stacks vertically; the loading states put a spinner in it. */
@Composable
internal fun SongFeedbackStateCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier sizes the outer surface, and the inner column fills its width and
    // centres each child horizontally, 12dp apart.
    Surface(modifier = modifier, shape = RoundedCornerShape(18.dp), color = SongPanelColor) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/** An empty or error state: an icon, a title, a message and one action. */
@Composable
internal fun SongFeedbackStatusCard(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    title: String,
    message: String,
    actionText: String,
    onClick: () -> Unit,
) {
    // The icon has no content description, so screen readers skip it and read the title and
    // message.
    SongFeedbackStateCard(modifier = modifier) {
        Icon(icon, contentDescription = null, tint = SongSecondaryText, modifier = Modifier.size(40.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(
            message,
            color = SongSecondaryText,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // The one action uses the fixed blue of SongFeedbackPrimaryAction, the same as the submit
        // button.
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(containerColor = SongFeedbackPrimaryAction),
        ) {
            Text(actionText)
        }
    }
}

/** One song request in the list: song, singer, when it was asked for and how far it has got. */
@Composable
internal fun SongFeedbackRequestCard(
    item: SongFeedbackRequestItem,
    onOpenDetail: () -> Unit,
) {
    // This Surface overload takes onClick, so a tap anywhere on the card opens the detail.
    Surface(
        onClick = onOpenDetail,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = SongPanelColor,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weight(1f) the text column takes all the width the status label leaves, so a
            // long title ends in an ellipsis on one line instead of pushing the label out of the
            // row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    item.displayTitle,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(item.displaySinger, color = SongSecondaryText, style = MaterialTheme.typography.bodyMedium)
                // A blank time adds no row, so the card does not get an extra 4dp gap.
                if (item.time.isNotBlank()) {
                    Text(item.time, color = SongSecondaryText, style = MaterialTheme.typography.bodySmall)
                }
            }
            SongFeedbackStatusLabel(item.status)
        }
    }
}

/**
 * A list row after the first: capped and centred like the first row, with a gap above every row
 * but the first of them, which follows the first row's own padding.
 */
@Composable
internal fun SongFeedbackListRailItem(
    index: Int,
    content: @Composable () -> Unit,
) {
    // The outer box spans the list so the inner box, capped at 760dp, stays centred on wide
    // windows. Top padding: index 1 gets 0dp and index 2 and up get 14dp; index 0 would also get
    // 0dp.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Box(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .padding(start = 18.dp, end = 18.dp, top = if (index > 1) 14.dp else 0.dp),
        ) {
            content()
        }
    }
}

/**
 * Heads the detail page: title and singer on the left, the status label on the right, and a
 * progress bar under them once speed is above 0.
 */
@Composable
internal fun SongFeedbackDetailSummaryCard(detail: SongFeedbackDetail) {
    SongFeedbackPanel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(detail.displayTitle, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(detail.displaySinger, color = SongSecondaryText, style = MaterialTheme.typography.bodyMedium)
            }
            SongFeedbackStatusLabel(detail.status)
        }
        // speed is the server's progress in percent; 0 shows no bar.
        if (detail.speed > 0) {
            // Progress is passed as a lambda, and coerceAtMost(100) keeps it at or below 1f: a
            // speed of 40 draws 0.4 of the bar, and 150 draws a full bar.
            LinearProgressIndicator(
                progress = { detail.speed.coerceAtMost(100) / 100f },
                modifier = Modifier.fillMaxWidth(),
                color = SongFeedbackPrimaryAction,
            )
        }
    }
}

/** The request's steps, from the first down, with the steps up to the active one marked. */
@Composable
internal fun SongFeedbackTimelineCard(detail: SongFeedbackDetail) {
    // With no steps nothing is drawn, not even the title.
    if (detail.steps.isEmpty()) return
    SongFeedbackPanel {
        Text(
            AppStrings.get(R.string.song_feedback_timeline_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // A step counts as reached up to and including activeStepIndex. With activeStepIndex 1,
        // steps 0 and 1 get the blue dot and primary text, and step 2 on gets the outline grey. A
        // negative index leaves every step unreached, and one past the end marks all of them.
        detail.steps.forEachIndexed { index, step ->
            val reached = index <= detail.activeStepIndex
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // An empty circular Surface draws the dot; the 4dp top padding moves it down
                // toward the step text's first line.
                Surface(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .size(12.dp),
                    shape = CircleShape,
                    color = if (reached) SongFeedbackPrimaryAction else SongOutlineColor,
                ) {}
                // Only the active step itself is semibold; earlier reached steps keep the normal
                // weight.
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        step.text,
                        color = if (reached) SongPrimaryText else SongSecondaryText,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (index == detail.activeStepIndex) FontWeight.SemiBold else FontWeight.Normal,
                    )
                    if (step.desc.isNotBlank()) {
                        Text(step.desc, color = SongSecondaryText, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/** Shown in place of the form once a request is sent; a repeated request gets its own words. */
@Composable
internal fun SongFeedbackSubmitSuccessCard(
    duplicated: Boolean,
    onViewProgress: () -> Unit,
    onSubmitAnother: () -> Unit,
) {
    // duplicated switches the icon, its tint and both texts together: Info in SongSummaryOrange
    // with the duplicated strings, or CheckCircle in green with the created strings.
    SongFeedbackStateCard(modifier = Modifier.fillMaxWidth()) {
        Icon(
            if (duplicated) Icons.Filled.Info else Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = if (duplicated) SongSummaryOrange else SongFeedbackDoneGreen,
            modifier = Modifier.size(48.dp),
        )
        Text(
            AppStrings.get(
                if (duplicated) R.string.song_feedback_duplicated_title else R.string.song_feedback_created_title,
            ),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            AppStrings.get(
                if (duplicated) R.string.song_feedback_duplicated_message else R.string.song_feedback_created_message,
            ),
            color = SongSecondaryText,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // Both buttons fill the width: view progress as the filled primary action, submit another
        // as the outlined one. Their labels are the content lambdas held by
        // SongFeedbackComponentsComposables.
        Button(
            onClick = onViewProgress,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = SongFeedbackPrimaryAction),
            content = SongFeedbackComponentsComposables.buttonText,
        )
        OutlinedButton(
            onClick = onSubmitAnother,
            modifier = Modifier.fillMaxWidth(),
            content = SongFeedbackComponentsComposables.secondButtonText,
        )
    }
}

// "done" is the server's status of a finished request; every other status is still being handled.
@Composable
private fun SongFeedbackStatusLabel(status: String) {
    // The match is exact, so an empty status or one in different case, such as "Done", shows as
    // pending.
    val done = status == "done"
    val color = if (done) SongFeedbackDoneGreen else SongSummaryOrange
    // The chip fills with the same colour at 12% alpha, and the label keeps the full colour on top
    // of it.
    Surface(shape = RoundedCornerShape(10.dp), color = color.copy(alpha = 0.12f)) {
        Text(
            AppStrings.get(if (done) R.string.song_feedback_status_done else R.string.song_feedback_status_pending),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = color,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * The detail page's panel: full width, 18dp padding and 12dp gaps, with children aligned to the
 * start, unlike the centred SongFeedbackStateCard.
 */
@Composable
private fun SongFeedbackPanel(content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = SongPanelColor) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}
