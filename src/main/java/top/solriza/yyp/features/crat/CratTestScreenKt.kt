/*
 * Renders the test header as a column of a bold, text-scaled title over a colored subtitle, both
 * taken from localized strings.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.yypScaledText

// Title and subtitle shown above the test; both depend on the sample mode,
// the session phase and whether a sample is being selected.
@Composable
internal fun CratTestHeader(
    mode: CratSampleMode,
    session: CratTestSessionState,
    isSelecting: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only selecting in Word mode swaps the title; selecting in Char mode keeps the regular
        // test title.
        val title = if (isSelecting && mode == CratSampleMode.Word) {
            AppStrings.get(R.string.learning_crat_bucket_screens_097da46c)
        } else {
            AppStrings.get(R.string.learning_crat_test_screen_93b1988c)
        }
        Text(title, color = cratBrandText, fontSize = yypScaledText(22.sp), fontWeight = FontWeight.Bold)
        val subtitle = when {
            // Selecting outranks every session phase, and the subtitle is formatted with a
            // Char-specific or other-mode string.
            isSelecting -> AppStrings.get(
                R.string.learning_crat_test_screen_24b4d0b0,
                AppStrings.get(
                    if (mode == CratSampleMode.Char) R.string.learning_crat_char_learning_screen_582c5006 else R.string.learning_crat_home_screen_df99cc79
                )
            )
            // The pinyin check must come before the plain Review branch, or Review would always
            // match first.
            session.phase == CratTestPhase.Review && session.reviewShowsPinyin ->
                AppStrings.get(R.string.learning_crat_test_screen_9e22ce35)
            session.phase == CratTestPhase.Review ->
                AppStrings.get(R.string.learning_crat_test_screen_950101d2)
            // Outside selection and Review, only Char mode has its own subtitle; every other mode
            // falls to else.
            mode == CratSampleMode.Char -> AppStrings.get(R.string.learning_crat_test_screen_a9af102b)
            else -> AppStrings.get(R.string.learning_crat_test_screen_a233b155)
        }
        Text(
            subtitle,
            color = if (isSelecting || session.phase == CratTestPhase.Review) cratPrimaryBlue else cratMutedText,
        )
    }
}
