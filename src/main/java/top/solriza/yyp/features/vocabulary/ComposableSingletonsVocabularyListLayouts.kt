/*
 * Supplies loading rows for lazy lists and lazy grids, each showing LoadingCard with the same
 * message. There are two lambdas because LazyItemScope and LazyGridItemScope are different
 * receivers, so a single lambda cannot fill both kinds of item slot.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object ComposableSingletonsVocabularyListLayouts {
    val itemLoadingCard: @Composable LazyItemScope.() -> Unit = {
        LoadingCard(message = AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_619a386a))
    }
    val gridItemLoadingCard: @Composable LazyGridItemScope.() -> Unit = {
        LoadingCard(message = AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_619a386a))
    }
}
