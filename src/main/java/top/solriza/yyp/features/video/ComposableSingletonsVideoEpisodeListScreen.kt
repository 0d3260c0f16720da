/*
 * Stores the fixed pieces of the episode list screen as composable lambdas in one object, created
 * once and shared by reference. RowScope lambdas are button contents, LazyGridItemScope lambdas
 * are items of a lazy grid, and the rest fill plain slots such as messages, the title and the
 * navigation icon. Strings are looked up through AppStrings only when a lambda composes.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal object ComposableSingletonsVideoEpisodeListScreen {
    /**
     * Uses the same string resource as the detail screen's buttonLabel.
     */
    val textButtonLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(AppStrings.get(R.string.media_1ad0763dcadf))
        }
    val secondTextButtonLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(AppStrings.get(R.string.media_4d0b4688c787))
        }
    val emptyMessage: @Composable () -> Unit =
        @Composable {
            Text(AppStrings.get(R.string.media_7c801934b58b))
        }
    val secondMessage: @Composable () -> Unit =
        @Composable {
            Text(AppStrings.get(R.string.media_463d508fabf5))
        }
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
     * Same string as the detail screen's loadingIndicator, but shown through
     * VideoEpisodeStatePanel.
     */
    val loadingStatePanel: @Composable LazyGridItemScope.() -> Unit =
        @Composable {
            VideoEpisodeStatePanel(AppStrings.get(R.string.media_d7c4aafa7321))
        }
    val statePanelItem: @Composable LazyGridItemScope.() -> Unit =
        @Composable {
            VideoEpisodeStatePanel(AppStrings.get(R.string.media_54d426cfc483))
        }
    /**
     * This grid spacer is 12dp, shorter than the 16dp spacers in the detail list.
     */
    val spacer12: @Composable LazyGridItemScope.() -> Unit =
        @Composable {
            Spacer(Modifier.height(12.dp))
        }
    /**
     * Same icon and label as the detail state components' refresh content; the icon has no
     * description because the text carries it.
     */
    val refreshButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            Icon(imageVector = Icons.Filled.Refresh, contentDescription = null)
            Text(text = AppStrings.get(R.string.media_e2d53a6d3a6a))
        }
}
