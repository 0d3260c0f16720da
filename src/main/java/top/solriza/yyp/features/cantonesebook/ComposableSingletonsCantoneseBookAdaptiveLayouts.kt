package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.features.audio.AudioContentStatePanel

// Shared, non-capturing composable lambdas used by the adaptive book layouts.
internal object ComposableSingletonsCantoneseBookAdaptiveLayouts {
    /**
     * Built once and shared, so every call site passes the same instance and Compose can treat the
     * slot as unchanged; the body captures nothing.
     */
    val `lambda$182717657`: @Composable (LazyGridItemScope.() -> Unit) = {
        AppLoadingIndicator(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_45d1dd68)
        )
    }

    val `lambda$431982225`: @Composable (LazyGridItemScope.() -> Unit) = {
        AudioContentStatePanel(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_026e0e41)
        )
    }

    val `lambda$1987974760`: @Composable (LazyGridItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    /**
     * This is the same loading content as the grid version above. It needs its own instance
     * because the receiver is LazyItemScope, not LazyGridItemScope.
     */
    val `lambda$837631868`: @Composable (LazyItemScope.() -> Unit) = {
        AppLoadingIndicator(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_45d1dd68)
        )
    }

    /**
     * This is the list-scope twin of the grid state panel; only the receiver type differs.
     */
    val `lambda$358349700`: @Composable (LazyItemScope.() -> Unit) = {
        AudioContentStatePanel(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_026e0e41)
        )
    }

    /**
     * The 12.dp spacers have matching bodies but are separate instances, one
     * per use.
     */
    val `lambda$-1369493235`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    val `lambda$-294353455`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    val `lambda$-1709257298`: @Composable (LazyItemScope.() -> Unit) = {
        AppLoadingIndicator(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_416b49f3)
        )
    }

    val `lambda$-857707082`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(12.dp))
    }
}
