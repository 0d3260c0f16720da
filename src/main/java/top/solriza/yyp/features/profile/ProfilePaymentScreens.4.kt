/*
 * Helpers for the profile payment screens that write their results into Compose state holders
 * supplied by the caller instead of returning them. Notices and payment results are set as field
 * groups, plan selection resolves against the current membership configuration, and the paywall
 * loader fills configuration, selected plan and user rights in that order while a loading flag is
 * held around the work.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal fun showNotice(
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    title: String,
    message: String,
) {
    noticeTitle.value = title
    noticeMessage.value = message
}

internal fun showPaymentResult(
    paymentCode: MutableIntState,
    paymentUserRight: MutableState<ProfileUserRightInfo?>,
    paymentStep: MutableIntState,
    code: Int,
    rightInfo: ProfileUserRightInfo? = null,
    step: Int = 0,
) {
    // All three fields are overwritten together, so leaving out rightInfo or step resets them to
    // null and 0 rather than keeping earlier values.
    paymentCode.intValue = code
    paymentUserRight.value = rightInfo
    paymentStep.intValue = step
}

// Falls back to the configured default plan, then to the first plan.
internal fun selectedPlan(
    configuration: MutableState<MembershipConfiguration>,
    selectedPlanId: MutableState<String>,
): MembershipPlan? {
    // With 3 plans, an unknown id and selectedIndex 5, getOrNull gives null and the first plan is
    // used; the result is null only when plans is empty.
    return configuration.value.plans.firstOrNull { plan -> plan.id == selectedPlanId.value }
        ?: configuration.value.plans.getOrNull(configuration.value.selectedIndex)
        ?: configuration.value.plans.firstOrNull()
}

// Loads the membership configuration and, for a valid session, the user's current rights.
internal suspend fun loadMembershipPaywall(
    service: ProfileService,
    session: AuthSession?,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    selectedPlanId: MutableState<String>,
    configuration: MutableState<MembershipConfiguration>,
    userRight: MutableState<ProfileUserRightInfo?>,
    preserveSelection: Boolean = false,
) {
    loading.value = true
    errorText.value = ""
    try {
        val previousSelectedPlanId = selectedPlanId.value
        val membershipConfiguration = service.fetchMembershipConfiguration(session)
        configuration.value = membershipConfiguration
        // The earlier choice is kept only when asked and still offered; otherwise the configured
        // default id is used, or an empty string when selectedIndex is out of range.
        selectedPlanId.value = if (
            preserveSelection && membershipConfiguration.plans.any { it.id == previousSelectedPlanId }
        ) {
            previousSelectedPlanId
        } else {
            membershipConfiguration.plans.getOrNull(membershipConfiguration.selectedIndex)?.id ?: ""
        }
        // Without a valid session the configuration stays loaded and userRight is left as it was;
        // the finally block still clears loading.
        if (session == null || !session.isValid) {
            return
        }
        val latestUserRight = service.fetchUserRight(session)
        ProfileMembershipUpdateBus.publish(session, latestUserRight)
        userRight.value = latestUserRight
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Exception) {
        errorText.value = cause.message ?: AppStrings.get(R.string.shell_b0ce9c30f0ef)
    } finally {
        loading.value = false
    }
}
