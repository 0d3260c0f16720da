/*
 * Builds the profile's order list and two shared page pieces: a centred state line and a detail
 * scaffold. ProfileOrderListContent holds no state. The caller passes the session, the loading and
 * error flags, the orders and the paging flags, and every tap goes back out through a callback.
 * The list shows exactly one branch, checked in a fixed order. In the orders branch, each order
 * goes through ProfileOrderRow inside ProfileCenteredContent, followed by a footer item and a note
 * item. SettingsSectionDetailScaffold hands its content a modifier that already carries the
 * Scaffold's inner padding.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

/**
 * The order list's content: the login, loading, error and empty states, the orders, and a footer
 * that loads the next page or says the list has ended.
 */
@Composable
internal fun ProfileOrderListContent(
    modifier: Modifier,
    session: AuthSession?,
    isLoading: Boolean,
    errorMessage: String,
    orders: List<MembershipOrderItem>,
    hasNextPage: Boolean,
    isNextPageLoading: Boolean,
    nextPageError: String,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onCopyTransactionId: (MembershipOrderItem) -> Unit,
) {
    // The 12dp vertical content padding sits outside the first and last items, while the 10dp
    // spacing goes only between items.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The branches are tested top down, so an earlier one wins. With a valid session,
        // isLoading true and three orders already shown, the loading branch is skipped and the
        // three orders stay on screen. A non-blank errorMessage replaces a non-empty order list
        // entirely, because it is tested before the orders branch.
        when {
            // The session check treats a null session and a session whose isValid is false the
            // same way.
            session?.isValid != true -> item(content = lazyItem3)
            isLoading && orders.isEmpty() -> item(content = ComposableSingletons_ProfilePaymentAdaptiveLayouts.lambda_66467118)
            errorMessage.isNotBlank() -> item {
                ProfileCenteredContent { cardModifier ->
                    ProfileCard(modifier = cardModifier.padding(horizontal = 16.dp)) {
                        Text(errorMessage, color = ProfileErrorText)
                        // Retry only calls onRetry. Clearing errorMessage is up to the caller;
                        // until it does, this branch keeps showing.
                        TextButton(onClick = onRetry, content = ComposableSingletons_ProfilePaymentAdaptiveLayouts.lambda_1924131114)
                    }
                }
            }
            orders.isEmpty() -> item(content = lazyItem1)
            else -> {
                // Each key comes from stableKey, so row state follows the order rather than its
                // position when more pages are appended. LazyColumn requires every key to be
                // unique, so two orders with the same stableKey cannot be listed together.
                items(count = orders.size, key = { index -> orders[index].stableKey }) { index ->
                    val order = orders[index]
                    ProfileCenteredContent { rowModifier ->
                        Column(modifier = rowModifier.padding(horizontal = 16.dp)) {
                            // The flags come from the index. With three orders, index 0 is first
                            // and index 2 is last; a single order is both.
                            ProfileOrderRow(order, index == 0, index == orders.lastIndex, { onCopyTransactionId(order) })
                        }
                    }
                }
                // A next-page error takes precedence over the load-more button. The button is
                // shown only while hasNextPage is true, and it is disabled while
                // isNextPageLoading, so taps are ignored until the running page finishes.
                item {
                    when {
                        nextPageError.isNotBlank() -> ProfileLoadMoreFooter(hasNextPage, isNextPageLoading, nextPageError, onLoadMore)
                        hasNextPage -> Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            OutlinedButton(onClick = onLoadMore, enabled = !isNextPageLoading, content = outlinedButtonText)
                        }
                        else -> lazyItem2()
                    }
                }
                // The note item always follows the footer in the orders branch, whether or not
                // more pages remain.
                item {
                    ProfileCenteredContent { noteModifier ->
                        Column(
                            modifier = noteModifier.padding(horizontal = 20.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            ComposableSingletons_ProfilePaymentAdaptiveLayouts.lambda_808748407(this)
                            ComposableSingletons_ProfilePaymentAdaptiveLayouts.lambda_1845912222(this)
                        }
                    }
                }
            }
        }
    }
}

/** One order: what was bought, its status and amount, when it was paid, and its transaction id. */
@Composable
internal fun ProfileOrderRow(
    item: MembershipOrderItem,
    isFirst: Boolean,
    isLast: Boolean,
    onCopy: () -> Unit = {},
) {
    // The title takes the remaining width through weight(1f) and is cut to one ellipsized line, so
    // the status text beside it always keeps its space.
    ProfileCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                item.displayTitle,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The comparison with "paid" is exact and case-sensitive. Any other value, "PAID"
            // included, is shown in the muted colour.
            Text(item.statusText, color = if (item.status == "paid") ProfileSuccessText else profileMutedText)
        }
        Text(item.amountText, color = ProfileVipPriceText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // The paid-time line is left out when successTime is blank; otherwise the raw string is
        // passed to formatProfileTime.
        if (item.successTime.isNotBlank()) {
            Text(formatProfileTime(item.successTime), color = profileMutedText, style = MaterialTheme.typography.bodySmall)
        }
        // The transaction id and its copy button appear together and only for a non-blank id. With
        // the default onCopy, the button does nothing.
        if (item.displayTransactionId.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    item.displayTransactionId,
                    modifier = Modifier.weight(1f),
                    color = profileTertiaryText,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                TextButton(onClick = onCopy, content = buttonText2)
            }
        }
    }
}

/** A state line of a list: a centred title with an optional message under it. */
@Composable
internal fun ProfileStateListItem(
    title: String,
    message: String = "",
    singleLine: Boolean = false,
) {
    // singleLine selects the compact form: 12dp vertical padding and small tertiary text.
    // Otherwise the padding is 32dp and the title is a semi-bold titleMedium in the primary text
    // colour.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = if (singleLine) 12.dp else 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            title,
            color = if (singleLine) profileTertiaryText else AppColors.primaryText,
            fontWeight = if (singleLine) FontWeight.Normal else FontWeight.SemiBold,
            style = if (singleLine) MaterialTheme.typography.bodySmall else MaterialTheme.typography.titleMedium,
        )
        // The message line is skipped when it is blank, which includes the empty default.
        if (message.isNotBlank()) {
            Text(message, color = profileMutedText, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** A settings-style detail page: the profile top bar with its actions, content inside [windowInsets]. */
@Composable
internal fun SettingsSectionDetailScaffold(
    title: String,
    onBack: () -> Unit,
    actionContent: @Composable RowScope.() -> Unit,
    windowInsets: WindowInsets,
    content: @Composable (Modifier) -> Unit,
) {
    // The top bar and the page share ProfilePageBackground, so the bar blends into the page. The
    // caller's windowInsets decide what ends up in innerPadding, and content must apply the
    // modifier it receives, or it will draw under the top bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(title) },
                navigationIcon = { IconButton(onClick = onBack, content = profileBackIcon) },
                actions = actionContent,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = ProfilePageBackground,
                    navigationIconContentColor = AppColors.brand,
                    titleContentColor = AppColors.primaryText,
                    actionIconContentColor = AppColors.brand,
                ),
            )
        },
        containerColor = ProfilePageBackground,
        contentWindowInsets = windowInsets,
    ) { innerPadding ->
        content(Modifier.fillMaxSize().padding(innerPadding))
    }
}
