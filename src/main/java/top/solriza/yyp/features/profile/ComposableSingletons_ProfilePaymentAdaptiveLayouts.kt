/*
 * Holds fixed composable content blocks for the profile payment layouts as shared fields. Each
 * block looks up its text through AppStrings when it composes, not when the object is created. Two
 * blocks render the same loading ProfileStateCard with one title. One wraps it in
 * ProfileCenteredContent for a lazy list item, and the other takes its modifier straight from the
 * caller. The rest are single Text lines for column and row slots, tinted with ProfileMutedText or
 * ProfileErrorText.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Suppress("ktlint:standard:class-naming")
object ComposableSingletons_ProfilePaymentAdaptiveLayouts {
    @JvmField
    val lambda_66467118: @Composable() (LazyItemScope.() -> Unit) = @Composable {
        // The modifier that ProfileCenteredContent passes in is forwarded to the card, so the
        // centering layout controls its placement.
        ProfileCenteredContent { modifier ->
            ProfileStateCard(
                title = AppStrings.get(R.string.shell_1dbbb8a5ad41),
                modifier = modifier,
                loading = true
            )
        }
    }

    @JvmField
    val lambda_808748407: @Composable() (ColumnScope.() -> Unit) = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_51a22d34a783),
            color = ProfileMutedText
        )
    }

    /**
     * Same muted colour as the text above, but fixed to bodySmall typography.
     */
    @JvmField
    val lambda_1845912222: @Composable() (ColumnScope.() -> Unit) = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_b9a1ef5de98a),
            style = MaterialTheme.typography.bodySmall,
            color = ProfileMutedText
        )
    }

    /**
     * This is the same loading card as lambda_66467118 without the centering wrapper, so the
     * caller's modifier decides where it sits.
     */
    @JvmField
    val lambda_856392864: @Composable() ((Modifier) -> Unit) = @Composable { modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_1dbbb8a5ad41),
            modifier = modifier,
            loading = true
        )
    }

    /**
     * This uses the error colour instead of the muted one, for a row slot.
     */
    @JvmField
    val lambda_1924131114: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_e2d53a6d3a6a),
            color = ProfileErrorText
        )
    }
}
