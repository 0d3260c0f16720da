/*
 * Keeps the lesson list screen's back icon and top bar title as fixed lambdas, created once and
 * reused on each recomposition.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

// Shared composable lambdas of the beginner lesson list screen.
object ComposableSingletonsBeginnerLessonListScreen {
    /**
     * Shares its content-description string with the other screens' back icons.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }

    /**
     * The title is fetched when the lambda composes, not when the object is created.
     */
    val topBarTitle: @Composable () -> Unit = {
        YypTopBarTitle(AppStrings.get(R.string.learning_beginner_lesson_list_screen_257afc7e))
    }
}
