/*
 * Wraps syncPurchases in a no-argument callback, so a button handler needs only the lambda.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.payment.GooglePlayBillingManager

/**
 * Creating the lambda starts nothing. Each invocation calls syncPurchases again with the same
 * captured holders, scope and services.
 */
internal fun syncPurchasesAction(
    session: AuthSession,
    scope: CoroutineScope,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    processing: MutableState<Boolean>,
    manager: GooglePlayBillingManager,
    service: ProfileService,
    config: MutableState<MembershipConfiguration>,
    userRightLoading: MutableState<Boolean>,
    userRight: MutableState<ProfileUserRightInfo>
): () -> Unit = {
    syncPurchases(session, scope, noticeTitle, noticeMessage, processing, manager, service, config, userRightLoading, userRight)
}
