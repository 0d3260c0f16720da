/*
 * Keeps the reading size slider's thumb as a stored composable: a 52 by 32 dp Surface with 7 dp
 * shadow, colored through AppColors.dynamic, whose content is the empty lambda declared above it.
 * As object fields, each lambda exists once and is shared by every use.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.AppColors

/** Shared composable lambdas used by the reading size slider. */
@OptIn(ExperimentalMaterial3Api::class)
internal object `ComposableSingletons$ProfileReadingSizeLayoutsKt` {
  /**
   * Draws nothing, so the thumb surface shows only its shape, color and shadow.
   */
  internal val `lambda$1334972139`: @Composable () -> Unit = emptySurfaceContent@{}

  // Slider thumb: a raised rounded surface with no content.
  internal val `lambda$_2054247258`: @Composable (SliderState) -> Unit = sliderThumb@{
    // A 16 dp radius is half the 32 dp height, so both short ends are fully rounded into a pill.
    Surface(
      modifier = Modifier.size(52.dp, 32.dp),
      color = AppColors.dynamic(Color.White, Color(4293257195L)),
      shadowElevation = 7.dp,
      shape = RoundedCornerShape(16.dp),
      content = `lambda$1334972139`,
    )
  }
}
