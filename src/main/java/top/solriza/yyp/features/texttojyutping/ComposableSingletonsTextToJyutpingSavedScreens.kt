/*
 * Holds ready-made composable lambdas for the saved-text screens of the text-to-Jyutping feature:
 * top bar titles, back-arrow icons, button labels, list items and a red delete background. Each
 * lambda looks up its text through AppStrings.get when it composes, so the label follows the
 * current localization rather than a value fixed at creation. None of them capture outside state,
 * and the object creates each value once, on first use, so a screen that passes one of these
 * fields gets the same instance on every recomposition. The receiver type of each lambda decides
 * where it fits: plain slots, RowScope content such as button bodies, or LazyItemScope items
 * inside a lazy list.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

/**
 * Every field is a stateless lambda, so it cannot show per-item data such as a saved entry's text;
 * content like that has to be built inline by the caller. Several fields are identical in shape,
 * for example the three back icons that share one content description, so changing one resource
 * string changes all the places that use it. Keep each lambda's receiver type unchanged, because a
 * RowScope or LazyItemScope lambda only fits slots that supply that scope.
 */
internal object `ComposableSingletons$TextToJyutpingSavedScreensKt` {
    /** Top bar title */
    internal val `lambda$-968294946`: @Composable () -> Unit = {
            YypTopBarTitle(
                text = AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_9b49932e)
            )
    }
    /** Back icon */
    internal val `lambda$146487614`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415),
            )
    }
    /** Button text */
    internal val `lambda$-2000555696`: @Composable RowScope.() -> Unit = {
            Text(AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_1cdf12e4))
    }
    /** State card item */
    internal val `lambda$757495371`: @Composable LazyItemScope.() -> Unit = {
            TextToJyutpingStateCard(AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_8da45119))
    }
    /** Spacer */
    internal val `lambda$-1027580605`: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(24.dp))
    }
    /** Text */
    internal val `lambda$1827996326`: @Composable () -> Unit = {
            Text(AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_e1b4c1f6))
    }
    /** Button text */
    internal val `lambda$-163717343`: @Composable RowScope.() -> Unit = {
            Text(AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688))
    }
    /** Button text in the error color */
    internal val `lambda$-1027487457`: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f), color = MaterialTheme.colorScheme.error)
    }
    /** Swipe-to-dismiss background */
    internal val `lambda$-796164679`: @Composable RowScope.() -> Unit = {
        Box(
            modifier = Modifier
                               .fillMaxSize()
                               .background(MaterialTheme.colorScheme.error)
                               .padding(horizontal = 22.dp),
            contentAlignment = Alignment.CenterEnd) {
            // The surrounding Box fills the swipe area with the error color and aligns its content
            // to CenterEnd, so this icon-and-label row sits at the trailing edge, 22dp in from it,
            // with 6dp between the icon and the text.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The description is null because the Text next to it already names the action, so
                // accessibility services read the label once instead of twice; the tint is fixed
                // white to stand out against the error-colored background in any theme.
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = null,
                    tint = androidx.compose.ui.graphics.Color.White
                )
                // This label reads the same string resource as the error-colored button text
                // above, so the swipe background and that button always show matching wording; it
                // is semi-bold and white so it reads on the error background.
                Text(
                    text = AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f),
                    color = androidx.compose.ui.graphics.Color.White,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
    /** Top bar title */
    internal val `lambda$-1799585239`: @Composable () -> Unit = {
            YypTopBarTitle(
                text = AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_5f08aed5)
            )
    }
    /** Back icon */
    internal val `lambda$-406308151`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415),
            )
    }
    /** Top bar title */
    internal val `lambda$-2018739477`: @Composable () -> Unit = {
            YypTopBarTitle(
                text = AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_1cdf12e4)
            )
    }
    /** Back icon */
    internal val `lambda$-2049833397`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415),
            )
    }
    /** State card item */
    internal val `lambda$-653396776`: @Composable LazyItemScope.() -> Unit = {
            TextToJyutpingStateCard(AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_fbc1c618))
    }
    /** State card item */
    internal val `lambda$1528969168`: @Composable LazyItemScope.() -> Unit = {
            TextToJyutpingStateCard(AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_31ae928f))
    }
    /** Notice item */
    internal val `lambda$1155524143`: @Composable LazyItemScope.() -> Unit = {
            ExportRecordNoticeRow()
    }
    /** Spacer */
    internal val `lambda$-1326735408`: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(24.dp))
    }
    /** Text */
    internal val `lambda$-724006809`: @Composable () -> Unit = {
            Text(AppStrings.get(R.string.learning_crat_test_screen_93564a7c))
    }
    /** Button text */
    internal val `lambda$1158919840`: @Composable RowScope.() -> Unit = {
            Text(AppStrings.get(R.string.learning_crat_learning_components_cb63c62e))
    }
}
