/*
 * Supplies fixed text labels for the candidate sheet as composable lambdas on a singleton object,
 * each built once and reused. Two take a RowScope receiver, so they fit only slots whose content
 * is laid out in a row.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Shared composable lambdas used by the candidate sheet.
 */
object `ComposableSingletons$TextToJyutpingCandidateSheetKt` {
    internal val `lambda$1710376618`: @Composable () -> Unit = {
        Text(
            text = AppStrings.get(R.string.learning_text_to_jyutping_candidate_sheet_6d94d4f3),
            color = TextToJyutpingColors.tertiaryText
        )
    }

    internal val `lambda$516347287`: @Composable RowScope.() -> Unit = {
        Text(
            text = AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688),
            color = TextToJyutpingColors.secondaryText
        )
    }

    /**
     * Color.White is fixed rather than drawn from TextToJyutpingColors, so this label stays white
     * whatever the other colours are.
     */
    internal val `lambda$350669729`: @Composable RowScope.() -> Unit = {
        Text(
            text = AppStrings.get(R.string.learning_text_to_jyutping_candidate_sheet_d9db02d0),
            color = Color.White
        )
    }
}
