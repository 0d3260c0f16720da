/*
 * Defines fixed composable lambdas, each drawing one icon or one text label whose wording comes
 * from AppStrings lookups. Each one is a top-level internal value, so it is built once when the
 * file's values are initialised and then shared by every caller. The receiver type of each lambda
 * decides which content slot it fits: a plain slot, a RowScope slot, or a LazyItemScope slot.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText

internal val lambda_1552_ListeningPlaylistDialog: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Rounded.PlaylistAdd, contentDescription = AppStrings.get(R.string.media_4b4f631e393d))
}

/**
 * Draws the same icon and description as the value above, but as a separate object.
 */
internal val lambda_182_ListeningPlaylistDialog: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Rounded.PlaylistAdd, contentDescription = AppStrings.get(R.string.media_4b4f631e393d))
}

internal val lambda_2182_PlaylistEntry: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.media_4d0b4688c787))
}

internal val lambda_2209_ListeningPlaylistDialog: @Composable () -> Unit = {
    Text(text = AppStrings.get(R.string.media_daf972b8e17b))
}

/**
 * The RowScope receiver lets this label be passed wherever Row-scoped content is expected.
 */
internal val lambda_230_ListeningPlaylistDialog: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.media_7c300d0b57d8))
}

/**
 * A null contentDescription marks this icon as decorative for accessibility services. Its size is
 * fixed at 50dp and its tint follows the current theme.
 */
internal val lambda_2469_PlaylistEntry: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ErrorOutline, contentDescription = null, modifier = Modifier.size(50.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * This is the only value here that pairs the playlist icon with the brand tint and a fixed 52dp
 * size.
 */
internal val lambda_2849_ListeningPlaylistDialog: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Rounded.PlaylistAdd, contentDescription = null, modifier = Modifier.size(52.dp), tint = AppColors.brand)
}

internal val lambda_3477_PlaylistEntry: @Composable () -> Unit = {
    Text(text = AppStrings.get(R.string.media_e232e179ea14))
}

internal val lambda_3955_ListeningPlaylistDialog: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.media_cb63c62e50f8))
}

/**
 * It uses the same string as the value at 33, but with its font size passed through yypScaledText.
 */
internal val lambda_3968_ListeningPlaylistDialog: @Composable RowScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.media_4d0b4688c787), fontSize = yypScaledText(17.sp))
}

internal val lambda_3970_ListeningPlaylistDialog: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.Add, contentDescription = AppStrings.get(R.string.media_09cb3370e045), tint = AppColors.brand)
}

/**
 * The LazyItemScope receiver lets this text serve as the content of a lazy list item. Its padding
 * and line height are set here rather than by the caller.
 */
internal val lambda_4202_PlaylistEntry: @Composable LazyItemScope.() -> Unit = {
    Text(text = AppStrings.get(R.string.media_2aebc03f54e2), modifier = Modifier.padding(horizontal = 4.dp, vertical = 10.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = yypScaledText(14.sp), lineHeight = yypScaledText(20.sp))
}
