/*
 * Describes one titled group of profile actions, with an optional column limit.
 */
package top.solriza.yyp.features.profile

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ProfileActionGroupContent(
    val title: String,
    val icon: ImageVector,
    val group: ProfileActionGroup,
    val items: List<ProfileActionItem>,
    val maximumColumns: Int? = null,
)
