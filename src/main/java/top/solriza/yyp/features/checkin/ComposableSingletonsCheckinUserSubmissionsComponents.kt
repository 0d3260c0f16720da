/*
 * Holds three composable lambdas for the user submissions views in one object: a row-scoped label,
 * a loading row and a message in checkinSecondaryText color. Each reads its string through
 * AppStrings when composed.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Shared composable lambdas used by the user submissions components.
internal object ComposableSingletonsCheckinUserSubmissionsComponents {
    internal val `lambda$950438157`: @Composable RowScope.() -> Unit = {
        Text(
            text = AppStrings.get(R.string.media_3eeaade917a2),
        )
    }

    internal val `lambda$1237976114`: @Composable () -> Unit = {
        LoadingRow(AppStrings.get(R.string.media_7e1d8c7afc0d))
    }

    internal val `lambda$1939003114`: @Composable () -> Unit = {
        Text(AppStrings.get(R.string.media_cd45b9805da9), color = checkinSecondaryText)
    }
}
