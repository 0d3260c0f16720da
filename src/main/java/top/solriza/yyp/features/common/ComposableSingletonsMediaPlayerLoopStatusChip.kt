/*
 * Holds one RowScope composable lambda that draws a single Text, read from AppStrings.get on each
 * composition, for any slot that expects row content.
 */
package top.solriza.yyp.features.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object ComposableSingletonsMediaPlayerLoopStatusChip {
  val `lambda-60284766`: @Composable RowScope.() -> Unit = { ->
      Text(
          text = AppStrings.get(R.string.shell_a17f70a8d3d6))

  }
}
