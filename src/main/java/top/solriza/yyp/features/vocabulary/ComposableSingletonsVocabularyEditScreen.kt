package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypScaledText

/** Shared composable lambdas used by the vocabulary edit screen. */
object ComposableSingletonsVocabularyEditScreen {
    /** Top bar title. */
    internal val `lambda$286349038`: @Composable () -> Unit = {
      YypTopBarTitle(AppStrings.get(R.string.learning_vocabulary_edit_screen_426455f4))
    }

    /** Text button content: notes icon followed by a label. */
    internal val `lambda$1174899263`: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Outlined.Notes, contentDescription = null,
          modifier = Modifier.size(22.dp))
      Spacer(modifier = Modifier.width(8.dp))
      Text(text = AppStrings.get(R.string.learning_vocabulary_edit_screen_67816ff3),
          fontSize = yypScaledText(17.sp))
    }
}
