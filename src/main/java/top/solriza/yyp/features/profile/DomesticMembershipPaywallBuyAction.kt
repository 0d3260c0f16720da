/*
 * Wraps the paywall's buy call in a no-argument callback that forwards every argument unchanged to
 * DomesticMembershipPaywallScreenBuySelectedPlan; errorText goes to that function's errorMessage
 * parameter.
 */
package top.solriza.yyp.features.profile

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import top.solriza.yyp.core.auth.AuthSession

/**
 * Calling this function starts nothing. The buy call runs only when the returned lambda is
 * invoked, and once for each invocation. session, scope, service and context are fixed when the
 * lambda is built. The MutableState holders are captured as objects, so each call sees the plan,
 * config and paying values current at invocation.
 */
internal fun domesticMembershipPaywallBuyAction(
    session: AuthSession?,
    scope: CoroutineScope,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    config: MutableState<MembershipConfiguration>,
    selectedPlanId: MutableState<String>,
    paying: MutableState<Boolean>,
    errorText: MutableState<String>,
    service: ProfileService,
    context: Context,
    userRight: MutableState<ProfileUserRightInfo>,
    successTitleResource: MutableIntState,
    successUserRight: MutableState<ProfileUserRightInfo?>,
    successMessageResource: MutableIntState,
): () -> Unit =
    {
        DomesticMembershipPaywallScreenBuySelectedPlan(
            session = session,
            scope = scope,
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            config = config,
            selectedPlanId = selectedPlanId,
            paying = paying,
            errorMessage = errorText,
            service = service,
            context = context,
            userRight = userRight,
            successTitleResource = successTitleResource,
            successUserRight = successUserRight,
            successMessageResource = successMessageResource,
        )
    }
