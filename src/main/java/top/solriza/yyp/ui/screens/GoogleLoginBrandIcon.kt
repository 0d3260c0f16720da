/*
 * Draws an empty Box shaped only by the caller's modifier. It is fully opaque when enabled and
 * faded to 0.42 alpha when disabled.
 */
package top.solriza.yyp.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

@Composable
fun GoogleLoginBrandIcon(
    modifier: Modifier,
    enabled: Boolean,
) {
    Box(
        modifier = modifier.alpha(if (enabled) 1f else 0.42f),
    )
}
