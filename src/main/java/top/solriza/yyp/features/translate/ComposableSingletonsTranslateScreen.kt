/*
 * Keeps parameterless composable pieces for the translate screen in one object, so each is created
 * once and reused. These include the top-bar title shown through YypTopBarTitle, a back-arrow
 * icon, and several text labels resolved through AppStrings when they compose.
 */
package top.solriza.yyp.features.translate

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal object ComposableSingletonsTranslateScreen {
    @JvmField
    var lambda1672453681: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_6c01b0cfd0e4))
    }

    @JvmField
    var lambda1712891998: @Composable () -> Unit = {
        YypTopBarTitle(AppStrings.get(R.string.media_0b9ef58ca61e))
    }

    /**
     * Shows the same string as lambda2049448302, but is held in a separate field.
     */
    @JvmField
    var lambda1762513971: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_4d0b4688c787))
    }

    /**
     * The auto-mirrored arrow flips horizontally in right-to-left layouts. Its content description
     * lets the back control be announced.
     */
    @JvmField
    var lambda1950706754: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.media_11d024154013),
        )
    }

    @JvmField
    var lambda2049448302: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_4d0b4688c787))
    }

    @JvmField
    var lambda130172856: @Composable () -> Unit = {
        Text(text = AppStrings.get(R.string.media_a323ce0e3b6d))
    }
}
