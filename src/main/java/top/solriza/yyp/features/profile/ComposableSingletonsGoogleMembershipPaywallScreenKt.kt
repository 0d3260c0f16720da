/*
 * Holds composable lambdas, each built once when the object is first used, that render a single
 * Text in a RowScope content slot such as a Button's. Each label comes from AppStrings.get with a
 * string resource id.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Suppress("Unused")
object ComposableSingletonsGoogleMembershipPaywallScreenKt {

    internal val paywallButtonText1: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_cb63c62e50f8)
        )
    }

    internal val paywallButtonText2: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_52887e0fd2b2)
        )
    }

    internal val paywallButtonText3: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_2e529b533120)
        )
    }

    /**
     * This uses the same key as paywallButtonText2, and paywallButtonText5 repeats
     * paywallButtonText3's key, so editing one of those resources changes both labels.
     */
    internal val paywallButtonText4: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_52887e0fd2b2)
        )
    }

    internal val paywallButtonText5: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = AppStrings.get(R.string.shell_2e529b533120)
        )
    }
}
