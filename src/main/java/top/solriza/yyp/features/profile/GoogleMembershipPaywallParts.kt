/*
 * Builds the Google Play membership paywall page from state that the caller passes in, and sends
 * every user action back out through callbacks, so these functions keep no state of their own. The
 * page body puts the status card first, then one of three branches: a loading card, an error
 * notice with retry, or the full purchase area. The purchase area holds the billing notice, the
 * plan cards, the action panel and the rights list. The plan grid and the rights grid both split
 * their lists into rows of a given column count. The compact window width picks one column or two
 * and sets the page padding.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.core.ui.yypReadableWidth

/**
 * The Google Play paywall's page: membership status, then loading or the error, the billing
 * notice, the plans, the action panel and the rights.
 */
@Composable
internal fun paywallContentBody(
    windowInfo: YypWindowAdaptiveInfo,
    session: AuthSession?,
    userRight: ProfileUserRightInfo,
    userRightLoading: Boolean,
    productLoading: Boolean,
    errorText: String,
    onRetry: () -> Unit,
    billingNoticeText: String,
    config: MembershipConfiguration,
    selectedPlanId: String,
    onSelectPlan: (String) -> Unit,
    processing: Boolean,
    canPurchase: Boolean,
    onOpenWebDocumentUrl: (String) -> Unit,
    onBuy: () -> Unit,
    onSyncPurchases: () -> Unit,
    onManageSubscriptions: () -> Unit,
) {
    // Compact width drives several choices below: 16.dp side padding instead of the window's page
    // padding, one column instead of two, and the plain layout instead of the centered comparison
    // layout.
    val compact = windowInfo.isCompactWidth
    // The whole page sits in a single item, so the LazyColumn only provides scrolling and
    // centering; the sections are not composed lazily one by one.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = if (compact) 16.dp else windowInfo.pageHorizontalPadding, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            // The 1040.dp cap is the same for every size class, so on wide windows the content
            // stays centered at that width rather than stretching.
            Column(
                modifier = Modifier.yypReadableWidth(windowInfo, compactMaxWidth = 1040.dp, mediumMaxWidth = 1040.dp, expandedMaxWidth = 1040.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The status card shows in every state, including loading and error; the member
                // flag comes from userRight.status.
                MembershipStatusCard(session = session, info = userRight, isMember = userRight.status)
                // Branch order matters. While productLoading is true, only the loading card shows,
                // even if errorText is set. A non-blank error hides the plans, the action panel
                // and the rights entirely.
                when {
                    productLoading -> ProfileStateCard(
                        title = AppStrings.get(R.string.shell_acf580aa20b8),
                        loading = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    errorText.isNotBlank() -> MembershipErrorNotice(Modifier.fillMaxWidth(), errorText, onRetry)
                    else -> {
                        // The billing notice uses the same retry notice as an error, but unlike an
                        // error it leaves the plans and actions visible beneath it.
                        if (billingNoticeText.isNotBlank()) {
                            MembershipErrorNotice(Modifier.fillMaxWidth(), billingNoticeText, onRetry)
                        }
                        // selectedPlanId is passed through as given; the section itself chooses a
                        // fallback highlight when the id is unknown.
                        MembershipProductSection(
                            modifier = Modifier.fillMaxWidth(),
                            membershipConfiguration = config,
                            selectedProductId = selectedPlanId,
                            columns = if (compact) 1 else 2,
                            comparisonLayout = !compact,
                            onProductSelected = onSelectPlan,
                        )
                        GoogleMembershipActionPanel(
                            modifier = Modifier.fillMaxWidth(),
                            compact = compact,
                            configuration = config,
                            selectedPlanId = selectedPlanId,
                            userRight = userRight,
                            userRightLoading = userRightLoading,
                            processing = processing,
                            canPurchase = canPurchase,
                            onOpenWebDocumentUrl = onOpenWebDocumentUrl,
                            onBuy = onBuy,
                            onSyncPurchases = onSyncPurchases,
                            onManageSubscriptions = onManageSubscriptions,
                        )
                        MembershipRightsSection(
                            modifier = Modifier.fillMaxWidth(),
                            rights = config.rights,
                            columns = if (compact) 1 else 2,
                            comparisonLayout = !compact,
                        )
                    }
                }
            }
        }
    }
}

/** The signed-in user's membership: title and subtitle from the rights. */
@Composable
internal fun MembershipStatusCard(session: AuthSession?, info: ProfileUserRightInfo, isMember: Boolean) {
    // The session null case and the invalid case both show the fixed fallback string; displayName
    // appears only when isValid is true.
    ProfileCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            if (session?.isValid == true) session.displayName else AppStrings.get(R.string.shell_98972e444e31),
            color = profileMutedText,
            style = MaterialTheme.typography.bodySmall,
        )
        // The title turns the success color only when isMember is true; otherwise it uses the
        // normal primary text color.
        Text(info.title, fontWeight = FontWeight.SemiBold, color = if (isMember) ProfileSuccessText else AppColors.primaryText)
        Text(info.subtitle, color = profileMutedText, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The message takes all width left over after the retry button, so long text wraps instead of
 * pushing the button off the row.
 */
@Composable
internal fun MembershipErrorNotice(modifier: Modifier, message: String, onRetry: () -> Unit) {
    Surface(
        modifier = modifier,
        shape = profileCardShape,
        color = ProfileErrorSurface,
        border = BorderStroke(1.dp, ProfileErrorStroke),
    ) {
        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(message, modifier = Modifier.weight(1f), color = ProfileErrorText, style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onRetry) { Text(AppStrings.get(R.string.shell_91bc1a8d0203)) }
        }
    }
}

/** The plans as selectable cards, [columns] to a row. */
@Composable
internal fun MembershipProductSection(
    modifier: Modifier,
    membershipConfiguration: MembershipConfiguration,
    selectedProductId: String,
    columns: Int,
    comparisonLayout: Boolean,
    onProductSelected: (String) -> Unit,
) {
    // Falls back to the first plan when the given id matches no plan. For example, with plans [a,
    // b] and a blank id, card a is highlighted. This fallback does not call onProductSelected, so
    // the caller's id stays blank until the user taps a card. With no plans the value is null and
    // nothing is highlighted.
    val selectedId = selectedProductId.takeIf { id -> membershipConfiguration.plans.any { it.id == id } }
        ?: membershipConfiguration.plans.firstOrNull()?.id
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The column count is clamped to at least 1 because chunked rejects sizes of zero or
        // below. With 3 plans and 2 columns the rows are [p1, p2] and [p3]; the lone weighted card
        // in the last row fills that row's width.
        membershipConfiguration.plans.chunked(columns.coerceAtLeast(1)).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { plan ->
                    val selected = plan.id == selectedId
                    // A tap reports plan.id. A selected card gets a 2.dp border in the selected
                    // stroke color and the selected surface; other cards get 1.dp in the divider
                    // color.
                    Surface(
                        modifier = Modifier.weight(1f).selectable(selected = selected, onClick = { onProductSelected(plan.id) }),
                        shape = profileCardShape,
                        color = if (selected) ProfileVipSelectedSurface else profileCardContainer,
                        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) ProfileVipSelectedStroke else profileDividerColor),
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = if (comparisonLayout) Alignment.CenterHorizontally else Alignment.Start,
                        ) {
                            Text(plan.displayName, fontWeight = FontWeight.SemiBold)
                            Text(plan.priceText, color = ProfileVipPriceText, fontWeight = FontWeight.Bold)
                            // The detail line is left out when it is blank, so cards can differ in
                            // height inside a row.
                            if (plan.detail.isNotBlank()) {
                                Text(plan.detail, color = profileMutedText, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun MembershipRightsSection(
    modifier: Modifier,
    rights: List<String>,
    columns: Int,
    comparisonLayout: Boolean,
) {
    // With no rights the function returns early, so neither the card nor its heading is drawn.
    if (rights.isEmpty()) return
    ProfileCard(modifier = modifier) {
        Text(AppStrings.get(R.string.shell_779c27a45590), fontWeight = FontWeight.SemiBold)
        // Rows are chunked the same way as the plan grid. Items in a row are spaced 16.dp apart in
        // the comparison layout and 8.dp otherwise.
        rights.chunked(columns.coerceAtLeast(1)).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(if (comparisonLayout) 16.dp else 8.dp)) {
                row.forEach { right ->
                    Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        // The icon has a null content description because the text next to it
                        // carries the meaning.
                        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = ProfileSuccessText, modifier = Modifier.size(16.dp))
                        Text(right, modifier = Modifier.padding(start = 6.dp), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/** "Subscribing means agreeing to" and the membership agreement link. */
@Composable
internal fun MembershipAgreementNotice(onOpenWebDocumentUrl: (String) -> Unit) {
    // Only the second text opens AppConfig.memberAgreementUrl through the callback; the lead-in
    // text is not clickable.
    Row(horizontalArrangement = Arrangement.Center) {
        Text(AppStrings.get(R.string.shell_19971dd38fe5), color = profileMutedText, style = MaterialTheme.typography.bodySmall)
        Text(
            AppStrings.get(R.string.shell_44d66efedf67),
            modifier = Modifier.clickable { onOpenWebDocumentUrl(AppConfig.memberAgreementUrl) },
            color = AppColors.brand,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
