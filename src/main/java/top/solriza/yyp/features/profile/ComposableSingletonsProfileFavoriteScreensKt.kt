/*
 * Holds composable lambdas, each created once when the object is first used, for the
 * favorite-screens views. They supply row labels, plain text slots, and a ProfileStateCard for
 * list and grid items. Every visible string is looked up through AppStrings.get. The list item
 * reuses favoriteScreensCardContent rather than building its own card.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Suppress("Unused")
object ComposableSingletonsProfileFavoriteScreensKt {

    /**
     * The colour is read from MaterialTheme.colorScheme.error during composition, so it follows
     * whichever color scheme is active.
     */
    internal val favoriteScreensErrorText: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_3755f56f2f83),
            color = MaterialTheme.colorScheme.error
        )
    }

    internal val favoriteScreensButtonText1: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_4d0b4688c787)
        )
    }

    internal val favoriteScreensTextContent: @Composable () -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_e1b4c1f64b5b)
        )
    }

    internal val favoriteScreensButtonText2: @Composable RowScope.() -> Unit = @Composable {
        // This uses the same key as paywallButtonText1 in the paywall singletons.
        Text(
            text = AppStrings.get(R.string.shell_cb63c62e50f8)
        )
    }

    /**
     * The caller's modifier comes first and the 16 dp horizontal and 14 dp vertical padding is
     * chained after it. Any size the caller sets therefore includes the padding.
     */
    internal val favoriteScreensCardContent: @Composable (Modifier) -> Unit = @Composable { modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_00ad1bb645ae),
            modifier = modifier.padding(horizontal = 16.dp, vertical = 14.dp),
        )
    }

    internal val favoriteScreensItemContent: @Composable LazyItemScope.() -> Unit = @Composable {
        // The card lambda is passed in without being invoked here, so its Modifier is whatever
        // ProfileCenteredContent supplies when it calls it.
        ProfileCenteredContent(favoriteScreensCardContent)
    }

    /**
     * This shows the same title as the list card but uses ProfileStateCard's default modifier,
     * with no added padding.
     */
    internal val favoriteScreensGridItemContent: @Composable LazyGridItemScope.() -> Unit = @Composable {
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_00ad1bb645ae),
        )
    }

    internal val favoriteScreensTextContent2: @Composable () -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_778fc8f99453)
        )
    }
}
