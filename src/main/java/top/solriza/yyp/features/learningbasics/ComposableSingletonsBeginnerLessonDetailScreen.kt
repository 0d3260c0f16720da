/*
 * Holds the beginner lesson detail screen's composable lambdas as fields of one object, so each
 * lambda is built once and the same instance is handed over on every recomposition. Strings are
 * looked up through AppStrings only when a lambda composes.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Shared composable lambdas of the beginner lesson detail screen.
object ComposableSingletonsBeginnerLessonDetailScreen {
    /**
     * Back arrow with a localised content description; the auto-mirrored icon flips in
     * right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }

    // Button content: the mic icon and its label laid out by BottomBarIconText.
    val micButtonContent: @Composable RowScope.() -> Unit = {
        BottomBarIconText(ComposableSingletonsBeginnerLessonDetailScreen.micIconText)
    }

    /**
     * Declared after micButtonContent, which reads this field only when it runs, after the object
     * has finished initialising.
     */
    val micIconText: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Mic, null, Modifier.size(18.dp))
        Text(AppStrings.get(R.string.learning_beginner_lesson_detail_screen_05be897c), maxLines = 1)
    }

    /**
     * Text-only button label; the RowScope receiver fits a button's content slot.
     */
    val textButtonLabel: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688))
    }
}
