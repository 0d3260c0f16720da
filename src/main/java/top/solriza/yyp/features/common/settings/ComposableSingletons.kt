/*
 * Holds composable lambdas for settings screens: a drag handle, a minus icon and a plus icon.
 * Because they are stored as vals in an object, each lambda is created once and reused by every
 * caller. The icon lambdas take their tint as a parameter instead of capturing it.
 */
package top.solriza.yyp.features.common.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Both icons are drawn at 20 dp and resolve their content description through AppStrings whenever
 * they are composed.
 */
internal object ComposableSingletons {
    /**
     * 拖动指示器。
     */
    val dragHandle: @Composable () -> Unit =  @Composable {
        // Takes no parameters and delegates entirely to YypSettingsDragHandle.
        YypSettingsDragHandle()
    }

    /**
     * 减号图标。
     */
    val removeIcon: @Composable (Color) -> Unit =  @Composable { tint ->
        Icon(
            imageVector = Icons.Filled.Remove,
            contentDescription = AppStrings.get(R.string.shell_fe43f1577032),
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }

    /**
     * 加号图标。
     */
    val addIcon: @Composable (Color) -> Unit =  @Composable { tint ->
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = AppStrings.get(R.string.shell_605806b6fcd5),
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }
}
