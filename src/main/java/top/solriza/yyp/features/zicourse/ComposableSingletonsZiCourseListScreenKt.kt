/*
 * Holds the labels, navigation icon and title used as slot content by the zi course list screen,
 * each as one shared lambda. The RowScope-receiver lambdas can only be passed where a row scope is
 * supplied. The others fit plain () -> Unit slots. Every label is fetched through AppStrings.get
 * when its lambda runs, so the text follows whatever AppStrings returns at that moment.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

/** Shared composable content used by the zi course list screen. */
internal object ComposableSingletonsZiCourseListScreenKt {
  internal val lambda778383862: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.learning_zi_course_list_screen_6c01b0cf))
  }

  internal val lambdaMinus1854785177: @Composable () -> Unit = {
    Text(text = AppStrings.get(R.string.learning_zi_course_list_screen_eed76e80))
  }

  internal val lambdaMinus560366330: @Composable () -> Unit = {
    Text(text = AppStrings.get(R.string.learning_zi_course_list_screen_ce8832d3))
  }

  internal val lambdaMinus483558258: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.learning_zi_course_list_screen_4affd1a6))
  }

  /**
   * Shows the same string as the detail screen's lambda1870629014. The two are separate instances.
   */
  internal val lambda2105279436: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688))
  }

  /**
   * Uses the same description resource as the back icons on the other zi course screens.
   */
  internal val lambdaMinus197314280: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription =
        AppStrings.get(R.string.learning_crat_article_screens_11d02415))
  }

  /**
   * Same title string as the learning screen's lambdaMinus1953306554, so changing the resource
   * changes both titles.
   */
  internal val lambdaMinus1841300040: @Composable () -> Unit = {
    YypTopBarTitle(AppStrings.get(R.string.learning_zi_course_components_61bebd2b))
  }
}
