package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.yypScaledText

/** Shared composable lambdas used by the vocabulary editor components. */
object ComposableSingletonsVocabularyEditorComponents {
    /** Text button label. */
    internal val `lambda$1306587928`: @Composable RowScope.() -> Unit = {
      Text(text = AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688),
          fontSize = yypScaledText(17.sp))
    }

    /** Text button label. */
    internal val `lambda$939094735`: @Composable RowScope.() -> Unit = {
      Text(text = AppStrings.get(R.string.learning_vocabulary_components_33246f6a),
          fontSize = yypScaledText(17.sp))
    }
}
