package top.solriza.yyp.features.checkin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Lazy list item showing the loading row
internal val loadingRowItem: @Composable LazyItemScope.() -> Unit = {
    LoadingRow(AppStrings.get(R.string.media_16fd01ed21e8))
}
