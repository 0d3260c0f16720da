/*
 * Describes one tappable profile entry and builds it through two factories. The constructor is
 * private, so `route` creates entries that lead to an in-app path and `external` creates entries
 * that open a URL. `external` leaves the right-hand text, tint and destructive flag at their
 * defaults. `enabled` stays at its default in both factories.
 */
package top.solriza.yyp.features.profile

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Tint defaults to the same blue in the constructor and in `route`, so the two must change
 * together.
 */
data class ProfileActionItem private constructor(
    val title: String,
    val subtitle: String = "",
    val rightText: String = "",
    val icon: ImageVector,
    val tint: Color = Color(0xFF2563EB),
    val destructive: Boolean = false,
    val enabled: Boolean = true,
    val action: ProfileAction,
) {
    companion object {
        /**
         * Wraps `productPath` in `ProfileAction.Route`; callers may also set the right text, tint
         * and destructive flag.
         */
        fun route(
            title: String,
            subtitle: String,
            icon: ImageVector,
            productPath: String,
            rightText: String = "",
            tint: Color = Color(0xFF2563EB),
            destructive: Boolean = false,
        ): ProfileActionItem {
            return ProfileActionItem(
                title = title,
                subtitle = subtitle,
                rightText = rightText,
                icon = icon,
                tint = tint,
                destructive = destructive,
                action = ProfileAction.Route(productPath),
            )
        }

        /**
         * Wraps `url` in `ProfileAction.External` and exposes only the title, subtitle and icon.
         */
        fun external(
            title: String,
            subtitle: String,
            icon: ImageVector,
            url: String,
        ): ProfileActionItem {
            return ProfileActionItem(
                title = title,
                subtitle = subtitle,
                icon = icon,
                action = ProfileAction.External(url),
            )
        }
    }
}
