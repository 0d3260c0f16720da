/*
 * Supplies reusable composable slot content for the zi course learning screen: styled row text, a
 * navigation icon and a top bar title. Each lambda is a val on an object, so it is created once
 * and shared by all callers. Labels are resolved through AppStrings.get whenever a lambda runs.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypScaledText

/** Shared composable content used by the zi course learning screen. */
internal object ComposableSingletonsZiCourseLearningScreenKt {
  /**
   * Font size 20 and line height 24 both pass through yypScaledText, so a change to that scaling
   * rule affects both together.
   */
  internal val lambdaMinus756338489: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.learning_zi_course_detail_screen_09cbc97a), color =
        Color.White, fontSize = yypScaledText(20.sp), fontWeight = FontWeight.SemiBold,
        lineHeight = yypScaledText(24.sp))
  }

  /**
   * Same arrow icon and description string as the back icons on the detail and list screens.
   */
  internal val lambdaMinus780908314: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription =
        AppStrings.get(R.string.learning_crat_article_screens_11d02415))
  }

  /**
   * Identical to the list screen's title lambda but a separate instance, so editing one leaves the
   * other unchanged.
   */
  internal val lambdaMinus1953306554: @Composable () -> Unit = {
    YypTopBarTitle(AppStrings.get(R.string.learning_zi_course_components_61bebd2b))
  }
}
