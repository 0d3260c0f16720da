package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Label content for a filled button
internal val buttonLabel: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_cd2e66df3482))
}

// Label content for an outlined button
internal val detailOutlinedButtonLabel: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_5982c44c18df))
}
