package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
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
     * slot as unchanged. tracked = false fits because the body captures nothing. The key gives
     * this lambda its own group and differs from every other key here.
     */
    val `lambda$182717657`: @Composable (LazyGridItemScope.() -> Unit) = composableLambdaInstance(
        key = 182717657,
        tracked = false
    ) @Composable { _: LazyGridItemScope ->
        AppLoadingIndicator(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_45d1dd68)
        )
    } as @Composable (LazyGridItemScope.() -> Unit)

    val `lambda$431982225`: @Composable (LazyGridItemScope.() -> Unit) = composableLambdaInstance(
        key = 431982225,
        tracked = false
    ) @Composable { _: LazyGridItemScope ->
        AudioContentStatePanel(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_026e0e41)
        )
    } as @Composable (LazyGridItemScope.() -> Unit)

    val `lambda$1987974760`: @Composable (LazyGridItemScope.() -> Unit) = composableLambdaInstance(
        key = 1987974760,
        tracked = false
    ) @Composable { _: LazyGridItemScope ->
        Spacer(modifier = Modifier.height(12.dp))
    } as @Composable (LazyGridItemScope.() -> Unit)

    /**
     * This is the same loading content as the grid version above. It needs its own instance
     * because the receiver is LazyItemScope, not LazyGridItemScope.
     */
    val `lambda$837631868`: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
        key = 837631868,
        tracked = false
    ) @Composable { _: LazyItemScope ->
        AppLoadingIndicator(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_45d1dd68)
        )
    } as @Composable (LazyItemScope.() -> Unit)

    /**
     * This is the list-scope twin of the grid state panel; only the receiver type differs.
     */
    val `lambda$358349700`: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
        key = 358349700,
        tracked = false
    ) @Composable { _: LazyItemScope ->
        AudioContentStatePanel(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_026e0e41)
        )
    } as @Composable (LazyItemScope.() -> Unit)

    /**
     * The 12.dp spacers have matching bodies but are separate instances with distinct keys, one
     * per use.
     */
    val `lambda$-1369493235`: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
        key = -1369493235,
        tracked = false
    ) @Composable { _: LazyItemScope ->
        Spacer(modifier = Modifier.height(12.dp))
    } as @Composable (LazyItemScope.() -> Unit)

    val `lambda$-294353455`: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
        key = -294353455,
        tracked = false
    ) @Composable { _: LazyItemScope ->
        Spacer(modifier = Modifier.height(12.dp))
    } as @Composable (LazyItemScope.() -> Unit)

    val `lambda$-1709257298`: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
        key = -1709257298,
        tracked = false
    ) @Composable { _: LazyItemScope ->
        AppLoadingIndicator(
            AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_416b49f3)
        )
    } as @Composable (LazyItemScope.() -> Unit)

    val `lambda$-857707082`: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
        key = -857707082,
        tracked = false
    ) @Composable { _: LazyItemScope ->
        Spacer(modifier = Modifier.height(12.dp))
    } as @Composable (LazyItemScope.() -> Unit)
}
