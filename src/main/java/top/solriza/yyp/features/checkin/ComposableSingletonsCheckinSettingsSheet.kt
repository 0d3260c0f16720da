/*
 * Holds four composable lambdas for the check-in settings sheet as fields of one object, so every
 * read of a field returns the same lambda instance. They draw a drag handle, a brand-colored title
 * row and two add icons. Each string is looked up through AppStrings when the lambda is composed,
 * and text sizes go through yypScaledText.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.yypScaledText

// Shared composable lambdas used by the check-in settings sheet.
internal object ComposableSingletonsCheckinSettingsSheet {
    internal val `lambda$806243883`: @Composable () -> Unit = {
        CheckinSettingsDragHandle()
    }

    /**
     * Has a RowScope receiver, so it can only be passed to a Row-based slot. The 17sp size and
     * 22sp line height are both scaled by yypScaledText.
     */
    internal val `lambda$-867337587`: @Composable RowScope.() -> Unit = {
        Text(
            text = AppStrings.get(R.string.media_33246f6a5e5b),
            color = checkinBrand,
            fontSize = yypScaledText(17.sp),
            lineHeight = yypScaledText(22.sp),
        )
    }

    /**
     * The caller supplies the tint, and the icon is fixed at 20dp square.
     */
    internal val `lambda$1507011573`: @Composable (Color) -> Unit = { iconTint ->
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = AppStrings.get(R.string.media_605806b6fcd5),
            modifier = Modifier.size(20.dp),
            tint = iconTint,
        )
    }

    /**
     * Uses the same icon, size and description as the lambda above, but is a separate instance.
     */
    internal val `lambda$246746206`: @Composable (Color) -> Unit = { iconTint ->
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = AppStrings.get(R.string.media_605806b6fcd5),
            modifier = Modifier.size(20.dp),
            tint = iconTint,
        )
    }
}
