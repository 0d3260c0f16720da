/*
 * Holds composable lambdas as top-level values, so screens can pass the same lambda instance as
 * slot content instead of building a new one at each call site. A loading ProfileStateCard is
 * wrapped with padding and then handed to ProfileCenteredContent for lazy list items. The other
 * values are button and plain text labels, a grid-item loading card and copy icons in two sizes.
 * Each text comes from AppStrings.get with a resource id, called inside the lambda, so it is
 * fetched whenever that lambda composes.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Contains lambdas needed by the profile translate and favorite screens.
 */
val profileStateCardWithPadding: @Composable ((Modifier) -> Unit) = { modifier ->
    ProfileStateCard(
        title = AppStrings.get(R.string.shell_6642ed96d005),
        loading = true,
        modifier = modifier.padding(horizontal = 16.dp, vertical = 14.dp)
    )
}

/**
 * Passes the padded-card lambda itself rather than calling it, so ProfileCenteredContent supplies
 * the Modifier it is invoked with.
 */
val profileCenteredItem: @Composable (LazyItemScope.() -> Unit) = {
    ProfileCenteredContent(profileStateCardWithPadding)
}

/**
 * No receiver, so this fits slots typed () -> Unit, unlike the RowScope labels below.
 */
val textLabel: @Composable (() -> Unit) = {
    Text(
        AppStrings.get(R.string.shell_8b3f44c34951)
    )
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons such as TextButton.
 */
val textButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        AppStrings.get(R.string.shell_4d0b4688c787)
    )
}

/**
 * The error colour is read from MaterialTheme at composition, so it follows the current theme.
 */
val errorLabelInTextButton: @Composable (RowScope.() -> Unit) = {
    Text(
        AppStrings.get(R.string.shell_3755f56f2f83),
        color = MaterialTheme.colorScheme.error
    )
}

val copyTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        AppStrings.get(R.string.shell_cb63c62e50f8)
    )
}

/**
 * Same title and loading state as the padded card, but with no padding and no Modifier parameter,
 * for a lazy grid item slot.
 */
val profileStateCardGridItem: @Composable (LazyGridItemScope.() -> Unit) = {
    ProfileStateCard(title = AppStrings.get(R.string.shell_6642ed96d005), loading = true)
}

/**
 * A null contentDescription makes accessibility services skip the icon; this value and the next
 * differ only in size, 18 dp against 20 dp.
 */
val copyIcon18: @Composable (() -> Unit) = { Icon(Icons.Outlined.ContentCopy, null, Modifier.size(18.dp)) }

val copyIcon20: @Composable (() -> Unit) = { Icon(Icons.Outlined.ContentCopy, null, Modifier.size(20.dp)) }
