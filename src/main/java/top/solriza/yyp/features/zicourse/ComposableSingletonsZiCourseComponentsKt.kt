package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/** Shared composable content used by the zi course components. */
internal object ComposableSingletonsZiCourseComponentsKt {
  // Refresh icon followed by its label, used as button content.
  internal val lambda1402244859: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null)
    Text(text = AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d))
  }
}
