/*
 * Holds the Jyutping basics screen's back icon and button label as single lambda instances, so
 * recompositions receive the same objects.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Shared composable lambdas of the Jyutping basics screen.
object ComposableSingletonsJyutpingBasicsScreen {
    /**
     * Same localised description string as the lesson screens' back arrows.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }

    /**
     * The RowScope receiver lets it serve as a button's row content; its text is read at
     * composition.
     */
    val textButtonLabel: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.learning_vocabulary_components_33246f6a))
    }
}
