/*
 * Click handler for a received-like row: when the item allows it, it opens the check-in detail
 * route with the item's uuid; otherwise it only shows a notice.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal class CheckinOpenAction(
    private val item: ProfileReceivedLikeItem,
    private val onOpenProductPath: (String) -> Unit,
    private val noticeText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (item.canOpenCheckin) {
            onOpenProductPath("/checkin/detail?uuid=${encodeRouteValue(item.checkinUuid)}")
        } else {
            noticeText.value = AppStrings.get(R.string.shell_11e7c6090f16)
        }
    }
}
