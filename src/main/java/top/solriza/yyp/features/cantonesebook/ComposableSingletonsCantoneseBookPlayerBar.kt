/*
 * Holds one composable lambda that draws the filled Tune icon, tinted with audioPrimaryBlue. The
 * lambda takes no receiver and captures nothing, so it can be shared as a fixed value.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.audio.audioPrimaryBlue

// Shared, non-capturing composable lambdas used by the book player bar.
internal object ComposableSingletonsCantoneseBookPlayerBar {
    /**
     * The content description is read through AppStrings each time the lambda runs, so no text is
     * stored in the object.
     */
    val `lambda$-318074457`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Tune,
            contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
            tint = audioPrimaryBlue
        )
    }
}
