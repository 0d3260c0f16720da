/*
 * Turns a media item's VIP and upcoming flags into badge text, badge kind and an access action,
 * then derives the card colors from that action. Instances come from the companion's from. The
 * color getters are composable, so they can only be read during composition.
 */
package top.solriza.yyp.features.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

data class MediaListAccessPresentation(
  val badgeText: String,
  val badgeType: MediaListAccessBadgeType?,
  val action: MediaListAccessAction
) {
  /**
   * From's else branch gives empty text and a null type, so Normal items never have a badge.
   */
  val hasBadge: Boolean
    get() = badgeText.isNotBlank() && badgeType != null

  val isLocked: Boolean
    get() = action == MediaListAccessAction.Locked

  /**
   * Only Unlocked uses the warning color; Normal and Locked both use primary blue.
   */
  val playColor: Color
    @Composable
    get() = if (action == MediaListAccessAction.Unlocked) mediaListWarningText
    else mediaListPrimaryBlue

  /**
   * Locked and Unlocked both get the warning wash and border. Only Normal uses the plain surface
   * and panel border.
   */
  val cardBackground: Color
    @Composable get() = if (action == MediaListAccessAction.Normal) mediaListSurface
    else mediaListWarningWash

  val cardBorder: Color
    @Composable get() = if (action == MediaListAccessAction.Normal) mediaListPanelBorder
    else mediaListWarningBorder

  companion object {
    /**
     * The first matching branch wins, so the upcoming cases take priority. Example: with needVip
     * true, isUpcoming true gives the upcoming locked badge, and isUpcoming false gives the plain
     * locked badge.
     */
    fun from(
      needVip: Boolean,
      isVipOnly: Boolean = false,
      isUpcoming: Boolean = false,
      showsUnlockedUpcoming: Boolean = false
    ): MediaListAccessPresentation = when {
      isUpcoming && needVip -> MediaListAccessPresentation(
        AppStrings.get(R.string.shell_945c2378299b), MediaListAccessBadgeType.Locked,
        MediaListAccessAction.Locked
      )
      // Reached only when needVip is false. showsUnlockedUpcoming has an effect only for upcoming
      // items.
      isUpcoming && (isVipOnly || showsUnlockedUpcoming) -> MediaListAccessPresentation(
        AppStrings.get(R.string.shell_5aed8a3dcc8b), MediaListAccessBadgeType.Unlocked,
        MediaListAccessAction.Unlocked
      )
      needVip -> MediaListAccessPresentation(
        AppStrings.get(R.string.shell_b593f30fab3b), MediaListAccessBadgeType.Locked,
        MediaListAccessAction.Locked
      )
      // An upcoming item with isVipOnly set already matched earlier, so only non-upcoming items
      // reach this branch.
      isVipOnly -> MediaListAccessPresentation(
        AppStrings.get(R.string.shell_413eb282682b), MediaListAccessBadgeType.Unlocked,
        MediaListAccessAction.Unlocked
      )
      else -> MediaListAccessPresentation(
        "", badgeType = null, action = MediaListAccessAction.Normal
      )
    }
  }
}
