/*
 * Renders the membership paywall and switches its layout on one width flag. On compact widths a
 * notice bar sits above a scrolling list and the action panel is docked below it. On wider widths
 * the status card and action panel appear inside the list instead. The list body shows one of
 * three states in order: loading, a blocking error, or the product and rights content. The
 * function keeps no state of its own. Selection, retry and click callbacks pass straight through
 * to the child composables, so the caller owns the selected product and every action.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypReadableWidth

// Lays out the membership paywall: a scrolling list of status, products and rights,
// plus an action panel docked at the bottom on compact widths.
@Composable
private fun GoogleMembershipPaywallContent(
    session: AuthSession?,
    info: ProfileUserRightInfo,
    isMember: Boolean,
    showLoading: Boolean,
    errorMessage: String,
    onRetry: () -> Unit,
    productMessage: String,
    configuration: MembershipConfiguration,
    selectedProductId: String,
    onProductSelected: (String) -> Unit,
    canRestore: Boolean,
    canManage: Boolean,
    onRestoreClick: (String) -> Unit,
    onManageClick: () -> Unit,
    onHelpClick: () -> Unit,
    onDismissClick: () -> Unit,
) {
    // Every layout choice below reads adaptiveInfo.isCompactWidth, so the notice bar, the inline
    // or docked panel and the column counts always switch together.
    YypAdaptiveBox { adaptiveInfo ->
        val compactWidth = adaptiveInfo.isCompactWidth
        // On compact widths this is 16dp horizontal and 14dp vertical. Otherwise it uses the page
        // padding from adaptiveInfo and 18dp vertical. It is applied as list content padding, so
        // it scrolls with the items and does not shrink the docked panel.
        val contentPadding = PaddingValues(
            horizontal = if (compactWidth) 16.dp else adaptiveInfo.pageHorizontalPadding,
            vertical = if (compactWidth) 14.dp else 18.dp,
        )

        // The column stacks the notice bar, the list and the docked panel. The list's weight(1f)
        // makes it take the leftover height, which keeps the docked panel at the bottom. Weight
        // only works inside this Column scope.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null or invalid session skips the bar. On wider layouts MembershipStatusCard fills
            // this role, and it is shown even when the session is null.
            if (compactWidth && session != null && session.isValid) {
                CompactMembershipNoticeBar(session = session, info = info, isMember = isMember)
            }
            // There is only one item, so all the content scrolls as a single block rather than as
            // lazily recycled rows.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = contentPadding,
                verticalArrangement = Arrangement.spacedBy(if (compactWidth) 12.dp else 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                item {
                    // The 1040dp cap is the same for all three size classes. With fillMaxWidth
                    // applied after it, the column fills the width up to 1040dp and no further.
                    Column(
                        modifier = Modifier
                            .yypReadableWidth(
                                adaptiveInfo,
                                compactMaxWidth = 1040.dp,
                                mediumMaxWidth = 1040.dp,
                                expandedMaxWidth = 1040.dp,
                            )
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(if (compactWidth) 12.dp else 18.dp),
                    ) {
                        if (!compactWidth) {
                            MembershipStatusCard(session = session, info = info, isMember = isMember)
                        }

                        // The order of this check matters. Loading wins over an error, and an
                        // error hides the products and rights. For example, showLoading true with
                        // errorMessage "x" shows only the loading card.
                        if (showLoading) {
                            // There is no message and no action, so the user cannot retry while
                            // loading is in progress.
                            ProfileStateCard(
                                title = AppStrings.get(top.solriza.yyp.R.string.shell_acf580aa20b8),
                                message = null,
                                loading = true,
                                primaryActionLabel = null,
                                onPrimaryAction = null,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        } else if (errorMessage.isNotBlank()) {
                            MembershipErrorNotice(
                                modifier = Modifier.fillMaxWidth(),
                                message = errorMessage,
                                onRetry = onRetry,
                            )
                        } else {
                            // Unlike errorMessage, productMessage is shown above the products
                            // without hiding them. It uses the same onRetry callback.
                            if (productMessage.isNotBlank()) {
                                MembershipErrorNotice(
                                    modifier = Modifier.fillMaxWidth(),
                                    message = productMessage,
                                    onRetry = onRetry,
                                )
                            }

                            // On compact widths this is forced to one column and the comparison
                            // layout is turned off. Otherwise the column count comes from
                            // adaptiveGridColumns with the given arguments.
                            MembershipProductSection(
                                modifier = Modifier.fillMaxWidth(),
                                membershipConfiguration = configuration,
                                selectedProductId = selectedProductId,
                                columns = if (compactWidth) 1 else adaptiveInfo.adaptiveGridColumns(1, 2, 2, 2, 2),
                                comparisonLayout = !compactWidth,
                                onProductSelected = onProductSelected,
                            )

                            // On wide layouts the action panel sits inline between the products
                            // and the rights. Because it is inside the else branch, it disappears
                            // whenever loading or an error is shown.
                            if (!compactWidth) {
                                GoogleMembershipActionPanel(
                                    modifier = Modifier.fillMaxWidth(),
                                    docked = false,
                                    configuration = configuration,
                                    selectedProductId = selectedProductId,
                                    info = info,
                                    isMember = isMember,
                                    canRestore = canRestore,
                                    canManage = canManage,
                                    onRestoreClick = onRestoreClick,
                                    onManageClick = onManageClick,
                                    onHelpClick = onHelpClick,
                                    onDismissClick = onDismissClick,
                                )
                            }

                            // The rights list comes from the same configuration object as the
                            // products, so both sections always describe one configuration.
                            MembershipRightsSection(
                                modifier = Modifier.fillMaxWidth(),
                                rights = configuration.rights,
                                columns = if (compactWidth) 1 else adaptiveInfo.adaptiveGridColumns(1, 2, 3, 3, 3),
                                comparisonLayout = !compactWidth,
                            )
                        }
                    }
                }
            }

            // This check excludes loading but not errors. So on compact widths, restore, manage,
            // help and dismiss stay reachable while errorMessage is shown, unlike on the wide
            // layout.
            if (compactWidth && !showLoading) {
                // The panel gets profileCardContainer as its background and padding from
                // bottomDockContentPadding with 16dp fallback, 8dp extra bottom and 8dp extra top.
                // docked = true tells the panel it is in the bottom position.
                GoogleMembershipActionPanel(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(profileCardContainer)
                        .padding(bottomDockContentPadding(fallback = 16.dp, extraBottom = 8.dp, extraTop = 8.dp)),
                    docked = true,
                    configuration = configuration,
                    selectedProductId = selectedProductId,
                    info = info,
                    isMember = isMember,
                    canRestore = canRestore,
                    canManage = canManage,
                    onRestoreClick = onRestoreClick,
                    onManageClick = onManageClick,
                    onHelpClick = onHelpClick,
                    onDismissClick = onDismissClick,
                )
            }
        }
    }
}
