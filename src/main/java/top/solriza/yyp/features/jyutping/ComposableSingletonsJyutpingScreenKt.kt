/*
 * Holds fixed composable lambdas for the Jyutping screen: a top-bar title, a back-arrow icon, a
 * text label and a delete icon. Each reads its text or content description from string resources
 * through AppStrings. Keeping them as object fields means each lambda instance is created once and
 * reused across recompositions.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal object `ComposableSingletons$JyutpingScreenKt` {
    internal val `lambda$864976396`: @Composable () -> Unit = {
        YypTopBarTitle(AppStrings.get(R.string.learning_jyutping_screen_99f53253))
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts.
     */
    internal val `lambda$931776172`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }

    internal val `lambda$1100558967`: @Composable () -> Unit = {
        Text(AppStrings.get(R.string.learning_jyutping_screen_b4bf728a))
    }

    /**
     * The content description lets accessibility services announce the icon.
     */
    internal val `lambda$1921993139`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = AppStrings.get(R.string.learning_jyutping_screen_625e7b68)
        )
    }
}
