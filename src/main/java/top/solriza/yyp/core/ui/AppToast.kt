/*
 * Exposes an app-wide toast state through a composition local and creates it once per composition
 * with remember. AppToastHost then hands all layout to the state's own Content.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/** 返回当前组合树能使用的应用级 Toast 状态。 */
val LocalAppToastHostState: ProvidableCompositionLocal<AppToastHostState> =
    staticCompositionLocalOf {
        // Reading the local with no provider above it throws with a localized message instead of
        // returning a default state.
        error(AppStrings.get(R.string.shell_773656799bc4))
    }

/** 记住并返回应用级 Toast 宿主状态。 */
@Composable
fun rememberAppToastHostState(): AppToastHostState = remember { AppToastHostState() }

/** 托管应用级 Toast。 */
@Composable
fun AppToastHost(
    state: AppToastHostState,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 20.dp)
) {
    // All drawing lives in the state, so this host only forwards the modifier and padding.
    state.Content(
        modifier = modifier,
        contentPadding = contentPadding
    )
}

private const val AppToastShortDurationMillis = 2_000L
private const val AppToastLongDurationMillis = 3_500L
