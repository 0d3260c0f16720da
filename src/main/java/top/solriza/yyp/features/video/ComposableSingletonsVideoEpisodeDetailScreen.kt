/*
 * Stores the fixed pieces of the episode detail screen as composable lambdas in one object, so
 * each is created once and passed around by reference. A lambda's receiver decides where it may be
 * used: RowScope ones fill button rows, LazyItemScope ones are items of a lazy list, and the rest
 * fill plain slots such as the top bar title and navigation icon. Every string is fetched through
 * AppStrings only when its lambda composes.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.YypTopBarTitle

internal object ComposableSingletonsVideoEpisodeDetailScreen {
    val textButtonLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(AppStrings.get(R.string.media_cb63c62e50f8))
        }
    val plainText: @Composable () -> Unit =
        @Composable {
            Text(AppStrings.get(R.string.media_ab3656a956f5))
        }
    /**
     * Uses the same title resource and back icon as the episode list object, so both screens show
     * a matching top bar.
     */
    val topBarTitle: @Composable () -> Unit =
        @Composable {
            YypTopBarTitle(AppStrings.get(R.string.media_2b2cf47a4513))
        }
    val backIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = AppStrings.get(R.string.media_11d024154013)
            )
        }
    /**
     * Shares its string resource with the list screen's loading panel, but draws
     * AppLoadingIndicator instead of a state panel.
     */
    val loadingIndicator: @Composable LazyItemScope.() -> Unit =
        @Composable {
            AppLoadingIndicator(AppStrings.get(R.string.media_d7c4aafa7321))
        }
    val statePanel: @Composable LazyItemScope.() -> Unit =
        @Composable {
            VideoEpisodeDetailStatePanel(AppStrings.get(R.string.media_bbd4ad804a23))
        }
    val spacer16: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )
        }
    /**
     * Draws the same 16dp spacer as spacer16 but is a separate instance, so either can be passed
     * as a lazy item.
     */
    val spacer16Item: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Spacer(
                modifier = Modifier.height(16.dp),
            )
        }
    val buttonLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(AppStrings.get(R.string.media_1ad0763dcadf))
        }
}
