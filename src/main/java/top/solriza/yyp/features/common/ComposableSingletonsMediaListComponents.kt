/*
 * Holds two fixed composable lambdas as object properties. One draws a down-arrow icon tinted with
 * mediaListBrandText. The other is a RowScope text label. Each lambda reads its string through
 * AppStrings.get whenever it is composed.
 */
package top.solriza.yyp.features.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object ComposableSingletonsMediaListComponents {
  /**
   * The property is a var, so this icon lambda can be replaced at runtime. The 7 dp padding sits
   * inside the Icon's own bounds.
   */
  var `lambda-799607187`: @Composable () -> Unit = { ->
      Icon(
        imageVector = Icons.Filled.KeyboardArrowDown,
        contentDescription = AppStrings.get(R.string.shell_f064db73216c),
        modifier = Modifier.padding(7.dp),
        tint = mediaListBrandText
      )

  }
  val `lambda-2129523311`: @Composable RowScope.() -> Unit = { ->
      Text(
          text = AppStrings.get(R.string.shell_33246f6a5e5b))

  }
}
