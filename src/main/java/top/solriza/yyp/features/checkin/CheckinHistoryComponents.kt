package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * 主色强调标签。
 */
internal val primaryBoldLabel: @Composable () -> Unit = {
    Text(AppStrings.get(R.string.media_17e83cc25e22), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
}

/**
 * 危险色小角标。
 */
internal val dangerLabelSmall: @Composable () -> Unit = {
    Text(AppStrings.get(R.string.media_95e602015790), modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp), style = MaterialTheme.typography.labelSmall, color = checkinDanger, fontWeight = FontWeight.Medium)
}

/**
 * 文字按钮标签。
 */
internal val textButtonLabel1: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_e2d53a6d3a6a))
}

/**
 * 文本标签。
 */
internal val textButtonLabel2: @Composable () -> Unit = {
    Text(AppStrings.get(R.string.media_f597bf61011a))
}

/**
 * 描边按钮标签。
 */
internal val outlinedButtonLabel: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_4fde334f94f7))
}

/**
 * 文字按钮标签。
 */
internal val textButtonLabel3: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_33246f6a5e5b))
}

/**
 * 文字按钮标签。
 */
internal val textButtonLabel4: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_4d0b4688c787))
}

/**
 * 描边按钮中的减号标签。
 */
internal val minusLabel: @Composable RowScope.() -> Unit = {
    Text("-")
}

/**
 * 描边按钮中的加号标签。
 */
internal val plusLabel: @Composable RowScope.() -> Unit = {
    Text("+")
}
