/*
 * Renders the home screen's account row: an avatar, a name and a subtitle inside one clickable
 * area that opens the profile, followed by a pill-shaped action chip. HomeAccountSection lays out
 * the row and hands the session to HomeAvatar and accountSubtitle. The chip's text, colours and
 * callback switch on whether the session is valid. Sizes go through the shared UI metrics so they
 * scale with the viewport, and a null or invalid session falls back to string resources instead of
 * account data.
 */
package top.solriza.yyp.features.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.auth.accountTypeLabel
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.normalizeRemoteAssetUrl
import top.solriza.yyp.core.ui.LocalYypUiMetrics

@Composable
internal fun HomeAccountSection(
    session: AuthSession?,
    userInfo: HomeUserInfo,
    onOpenProfile: () -> Unit,
    onOpenLogin: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    // A null session and a session whose isValid is false are both treated as logged out, and both
    // the chip and the subtitle depend on this test.
    val loggedIn = session?.isValid == true

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = metrics.scaled(4.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This inner row takes all the width the chip leaves through weight(1f), so a long name is
        // ellipsized rather than pushing the chip off screen; tapping anywhere in it opens the
        // profile, even when logged out.
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onOpenProfile),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            HomeAvatar(session)
            Spacer(modifier = Modifier.width(metrics.scaled(12.dp)))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(metrics.scaled(5.dp)),
                horizontalAlignment = Alignment.Start
            ) {
                // The display name is shown whenever a session object exists, even one that is no
                // longer valid; only a null session or a null name falls back to the string
                // resource.
                Text(
                    text = session?.displayName ?: AppStrings.get(R.string.shell_5b1ea747ce66),
                    style = MaterialTheme.typography.titleLarge,
                    color = HomePalette.ink,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = accountSubtitle(session, userInfo),
                    style = MaterialTheme.typography.bodySmall,
                    color = HomePalette.secondaryInk,
                    maxLines = 2
                )
            }
        }
        // When logged out the chip is emphasized and routes to login; when logged in it is a plain
        // chip that opens the profile, the same target as the row.
        HomeAccountActionChip(
            text = AppStrings.get(if (loggedIn) R.string.shell_a82c993d7388 else R.string.shell_21f1e88275aa),
            emphasized = !loggedIn,
            onClick = if (loggedIn) onOpenProfile else onOpenLogin
        )
    }
}

/**
 * When emphasized the chip is filled blue with onPrimary text, and otherwise it is a translucent
 * glass surface with blue text. The minimum width of 82 or 76 scaled dp keeps short labels from
 * shrinking the pill. The height is 36 dp on narrow viewports and 40 dp elsewhere, and these
 * heights are not scaled.
 */
@Composable
private fun HomeAccountActionChip(text: String, emphasized: Boolean, onClick: () -> Unit) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = Modifier.height(if (metrics.isNarrowViewport) 36.dp else 40.dp),
        onClick = onClick,
        shape = CircleShape,
        color = if (emphasized) HomePalette.blue else HomePalette.glassSurface.copy(alpha = 0.9f),
        contentColor = if (emphasized) MaterialTheme.colorScheme.onPrimary else HomePalette.blue,
        border = BorderStroke(1.dp, if (emphasized) HomePalette.glassStroke else HomePalette.blue.copy(alpha = 0.22f)),
        shadowElevation = if (emphasized) 2.dp else 1.dp
    ) {
        Box(
            modifier = Modifier.widthIn(min = metrics.scaled(if (emphasized) 82.dp else 76.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = metrics.scaled(18.dp)),
                maxLines = 1
            )
        }
    }
}

@Composable
private fun HomeAvatar(session: AuthSession?) {
    val metrics = LocalYypUiMetrics.current
    // orEmpty turns a null session or a null avatar into an empty string, and the isNotBlank check
    // below decides from the normalized result whether any remote image is requested.
    val avatarUrl = normalizeRemoteAssetUrl(session?.avatar.orEmpty())
    // Clipping to a circle before the background and the image makes both the tinted backdrop and
    // the cropped photo round.
    Box(
        modifier = Modifier
            .size(metrics.scaled(56.dp))
            .clip(CircleShape)
            .background(HomePalette.softBlue),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = AppStrings.get(R.string.shell_a05cd5bfcbcd),
            modifier = Modifier.fillMaxSize(0.56f),
            tint = HomePalette.blue
        )
        // The remote avatar is drawn over the placeholder icon when available.
        if (avatarUrl.isNotBlank()) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize()
            )
        }
    }
}

private fun accountSubtitle(session: AuthSession?, userInfo: HomeUserInfo): String {
    // After this guard the session is non-null and valid, which lets the lines below use it
    // directly.
    if (session?.isValid != true) return AppStrings.get(R.string.shell_fa27661902eb)
    // The loginType from userInfo wins unless it is blank, in which case the session's own type is
    // kept. A copy of the session carries the chosen type so accountTypeLabel can derive the label
    // without changing the original.
    val typeText = session.copy(loginType = userInfo.loginType.ifBlank { session.loginType }).accountTypeLabel
    // Negative day counts are clamped to zero, so days = -3 and days = 0 both return only the type
    // label, while days = 12 formats the label and 12 into the resource string.
    val days = userInfo.days.coerceAtLeast(0)
    return if (days > 0) AppStrings.get(R.string.shell_5daf19617d9b, typeText, days) else typeText
}
