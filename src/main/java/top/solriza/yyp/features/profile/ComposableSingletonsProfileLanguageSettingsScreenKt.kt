/*
 * Compose lambdas for the profile language settings screen are held as fields of a singleton
 * object, so each lambda instance is created once when the object initializes. The grid-item
 * lambdas pair a heading with a muted note, and two lambdas without a receiver supply an icon and
 * an empty body.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

// 语言设置页面使用的静态 composable lambda：网格中的标题、说明文字，以及图标徽章和空内容。
internal object ComposableSingletonsProfileLanguageSettingsScreenKt {
    /**
     * The string is looked up through AppStrings each time this composes.
     */
    val lambda_454045938: @Composable LazyGridItemScope.() -> Unit = {
        ProfileSettingsHeading(AppStrings.get(R.string.locale_d5d8edd12c08))
    }
    /**
     * The muted colour and bodySmall style mark this as secondary text under the heading.
     */
    val lambda_614657130: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            AppStrings.get(R.string.locale_cac200ae555a),
            color = profileMutedText,
            style = MaterialTheme.typography.bodySmall
        )
    }
    val lambda_1193616629: @Composable LazyGridItemScope.() -> Unit = {
        ProfileSettingsHeading(AppStrings.get(R.string.locale_d30629e7eca0))
    }
    val lambda_1293076908: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            AppStrings.get(R.string.locale_8d1359274cb9),
            color = profileMutedText,
            style = MaterialTheme.typography.bodySmall
        )
    }
    /**
     * With no LazyGridItemScope receiver, this lambda can fill slots outside a grid item.
     */
    val lambda_1106715866: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // Setting contentDescription to null leaves the icon out of accessibility output.
            Icon(
                imageVector = Icons.Outlined.MenuBook,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = AppColors.brand
            )
        }
    }
    /**
     * This lambda emits no UI, so any slot given it stays empty.
     */
    val lambda_1864954934: @Composable () -> Unit = { }
}
