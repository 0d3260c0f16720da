/*
 * Supplies a slider thumb as a composable lambda that takes a SliderState: a 26 dp white circle
 * with a 4 dp shadow and a 0.5 dp border in MediaPlayerProgressThumbBorder. Its content is a
 * second lambda that is empty.
 */
package top.solriza.yyp.features.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SliderState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The opt-in is needed because SliderState is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsMediaPlayerProgressRow {
  /**
   * The body is empty, so the thumb Surface shows only its shape, fill, shadow and border.
   */
  var `lambda-908808991`: @Composable () -> Unit = { ->

  }
  var `lambda-111565402`: @Composable (SliderState) -> Unit = { it: SliderState ->
      Surface(
        modifier = Modifier.size(26.dp),
        shape = CircleShape,
        color = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 4.dp,
        border = BorderStroke(width = 0.5.dp, color = MediaPlayerProgressThumbBorder),
        content = `lambda-908808991`
      )

  }
}
