package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

/** Shared composable lambdas used by the vocabulary detail screen. */
object ComposableSingletonsVocabularyDetailScreen {
    /** Top bar title. */
    internal val `lambda$928507745`: @Composable () -> Unit = {
      YypTopBarTitle(AppStrings.get(R.string.learning_vocabulary_detail_screen_9c23ee67))
    }

    /** Back navigation icon. */
    internal val `lambda$341289665`: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415))
    }

    /** Small gap between list items. */
    internal val `lambda$_164998635`: @Composable LazyItemScope.() -> Unit = {
      Spacer(modifier = Modifier.height(4.dp))
    }

    /** State card shown as a list item. */
    internal val `lambda$_179515560`: @Composable LazyItemScope.() -> Unit = {
      DetailStateCard(AppStrings.get(R.string.learning_vocabulary_detail_screen_76f3dcb1))
    }

    /** Button label. */
    internal val `lambda$1101694698`: @Composable RowScope.() -> Unit = {
      Text(text = AppStrings.get(R.string.learning_vocabulary_detail_screen_3031db73))
    }
}
