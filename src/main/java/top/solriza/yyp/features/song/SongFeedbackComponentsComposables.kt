/*
 * Supplies two fixed button-label lambdas for song feedback components, each reading a localized
 * string through AppStrings whenever it composes; their RowScope receiver fits a button's content
 * slot.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object SongFeedbackComponentsComposables {
    val buttonText: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.media_df5863de369c))
    }

    val secondButtonText: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.media_4026f1994ec1))
    }
}
