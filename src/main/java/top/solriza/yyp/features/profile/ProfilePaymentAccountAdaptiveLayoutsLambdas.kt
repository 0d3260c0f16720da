/*
 * Holds ready-made composable lambdas, each showing localized text looked up through
 * AppStrings.get inside the lambda body, so the text is fetched when the lambda runs rather than
 * when the value is created. The list and grid versions have the same bodies and differ only in
 * receiver scope, so each pair of rows renders the same way in either layout.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Shared composable content used by the payment account list and grid layouts and their action buttons.
internal val lazyItem1: @androidx.compose.runtime.Composable LazyItemScope.() -> Unit = { ProfileStateListItem(AppStrings.get(R.string.shell_a323ce0e3b6d), AppStrings.get(R.string.shell_b2825434a578)) }

/**
 * Unlike the first and third rows, this one passes only a headline and sets singleLine = true.
 */
internal val lazyItem2: @androidx.compose.runtime.Composable LazyItemScope.() -> Unit = { ProfileStateListItem(AppStrings.get(R.string.shell_1e6183eed431), singleLine = true) }

internal val lazyItem3: @androidx.compose.runtime.Composable LazyItemScope.() -> Unit = { ProfileStateListItem(AppStrings.get(R.string.shell_98972e444e31), AppStrings.get(R.string.shell_3fa560250e77)) }

/**
 * These reuse the list rows' resource ids; change text in both pairs together or the layouts will
 * diverge.
 */
internal val lazyGridItem1: @androidx.compose.runtime.Composable LazyGridItemScope.() -> Unit = { ProfileStateListItem(AppStrings.get(R.string.shell_a323ce0e3b6d), AppStrings.get(R.string.shell_b2825434a578)) }

internal val lazyGridItem2: @androidx.compose.runtime.Composable LazyGridItemScope.() -> Unit = { ProfileStateListItem(AppStrings.get(R.string.shell_1e6183eed431), singleLine = true) }

internal val lazyGridItem3: @androidx.compose.runtime.Composable LazyGridItemScope.() -> Unit = { ProfileStateListItem(AppStrings.get(R.string.shell_98972e444e31), AppStrings.get(R.string.shell_3fa560250e77)) }

/**
 * No receiver, so it fits any composable slot that expects a plain function.
 */
internal val textSingleton: @androidx.compose.runtime.Composable () -> Unit = { Text(text = AppStrings.get(R.string.shell_d283ea703654)) }

/**
 * The RowScope receiver matches Material 3 button content slots; these lambdas never use the
 * scope.
 */
internal val buttonText1: @androidx.compose.runtime.Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.shell_e2d53a6d3a6a)) }

internal val outlinedButtonText: @androidx.compose.runtime.Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.shell_4edd1d00875d)) }

internal val buttonText2: @androidx.compose.runtime.Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.shell_e8cd0d555670)) }
