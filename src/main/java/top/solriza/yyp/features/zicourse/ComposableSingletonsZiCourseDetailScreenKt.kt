/*
 * Holds fixed composable slot content for the zi course detail screen: icons for navigation and
 * for stepping a value down or up, plus text labels. Each block is a val on a singleton object, so
 * it is built once and every caller gets the same lambda instance. None of them captures outside
 * state. Strings are read through AppStrings.get each time a block runs, not when the object is
 * created.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/** Shared composable content used by the zi course detail screen. */
internal object ComposableSingletonsZiCourseDetailScreenKt {
  /**
   * The auto-mirrored arrow flips in right-to-left layouts. Its description uses the same string
   * resource as the back icons on the learning and list screens.
   */
  internal val lambda116300373: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription =
        AppStrings.get(R.string.learning_crat_article_screens_11d02415))
  }

  /**
   * Has no receiver, so it fits plain () -> Unit slots, not row content.
   */
  internal val lambdaMinus460317222: @Composable () -> Unit = {
    Text(text = AppStrings.get(R.string.learning_zi_course_detail_screen_b99b71f0))
  }

  /**
   * Paired with the Add icon below. Each has its own content description, so screen readers can
   * tell the two apart.
   */
  internal val lambda1662519571: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Remove, contentDescription =
        AppStrings.get(R.string.learning_zi_course_detail_screen_41a7cb01))
  }

  internal val lambda236287498: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription =
        AppStrings.get(R.string.learning_zi_course_detail_screen_1b881ba6))
  }

  /**
   * Row-scoped, so it only fits slots that supply a RowScope. The list screen's lambda2105279436
   * shows the same string.
   */
  internal val lambda1870629014: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688))
  }
}
