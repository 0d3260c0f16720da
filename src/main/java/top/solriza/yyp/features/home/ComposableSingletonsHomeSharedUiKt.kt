/*
 * Keeps fixed composable lambdas for home UI: one localized text for a RowScope slot, plus the
 * loading and success slot bodies for a Coil SubcomposeAsyncImage.
 */
package top.solriza.yyp.features.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object ComposableSingletonsHomeSharedUiKt {
    val lambda1030486644: @Composable RowScope.() -> Unit =
        { Text(AppStrings.get(R.string.shell_e2d53a6d3a6a)) }

    /**
     * While the image is still loading, HomeBannerPlaceholder fills the slot.
     */
    val lambda86071295: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        {
            HomeBannerPlaceholder()
        }

    /**
     * Once loading succeeds, this draws the loaded image from the enclosing subcompose scope.
     */
    val lambda1113162981: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit =
        {
            SubcomposeAsyncImageContent()
        }
}
