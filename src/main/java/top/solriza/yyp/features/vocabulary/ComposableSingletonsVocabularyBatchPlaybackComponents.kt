/*
 * Defines two shared composable lambdas built on the 18dp Tune icon. One draws the icon alone, and
 * the other pairs it with a bold label inside a row scope.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * The icon is alone here, so its localized content description is the only label a screen reader
 * gets.
 */
internal val tuneIconLabel: @Composable () -> Unit = {
    Icon(
        Icons.Default.Tune,
        contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
        modifier = Modifier.size(18.dp)
    )
}

/**
 * The description is null because the bold Text next to it already names the action.
 */
internal val tuneButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Tune, null, Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text(
        AppStrings.get(R.string.learning_crat_learning_components_7debf9cb),
        fontWeight = FontWeight.SemiBold
    )
}
