/*
 * Bundles the profile home screen's callbacks into one value; the group toggle also accepts null.
 */
package top.solriza.yyp.features.profile

internal data class ProfileHomeContentActions(
    val onOpenLogin: () -> Unit,
    val onOpenVip: () -> Unit,
    val onCopyOpenId: () -> Unit,
    val onOpenUserSetting: () -> Unit,
    val onToggleActionGroup: (ProfileActionGroup?) -> Unit,
    val onAction: (ProfileActionItem) -> Unit,
)
