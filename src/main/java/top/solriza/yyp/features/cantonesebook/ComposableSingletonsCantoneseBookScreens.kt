/*
 * Holds composable lambdas for the book screens: top-bar titles, back-arrow icons, text labels and
 * a status panel. Each one reads its text through AppStrings when it runs and captures nothing.
 * The receiver type (none, RowScope or LazyItemScope) decides which kind of slot each lambda can
 * fill.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.features.audio.AudioContentStatePanel

// Shared, non-capturing composable lambdas used by the book screens.
internal object ComposableSingletonsCantoneseBookScreens {
    /**
     * Each call site gets the same shared object every time, so Compose sees the slot as
     * unchanged. None of these lambdas captures state.
     */
    val `lambda$420667257`: @Composable (() -> Unit) = {
        YypTopBarTitle(
            AppStrings.get(R.string.learning_cantonese_book_screens_b00859ae)
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the description gives screen
     * readers a label.
     */
    val `lambda$-1438040039`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }

    /**
     * It has no receiver, so it fits any plain composable slot.
     */
    val `lambda$-1053388670`: @Composable (() -> Unit) = {
        Text(text = AppStrings.get(R.string.learning_vocabulary_detail_screen_ab3656a9))
    }

    /**
     * The RowScope receiver suits slots whose content runs in a Row, as Material 3 button content
     * does.
     */
    val `lambda$1073869307`: @Composable (RowScope.() -> Unit) = {
        Text(text = AppStrings.get(R.string.learning_crat_learning_components_cb63c62e))
    }

    /**
     * This is the same title as above; each use site holds a distinct instance.
     */
    val `lambda$-120981923`: @Composable (() -> Unit) = {
        YypTopBarTitle(
            AppStrings.get(R.string.learning_cantonese_book_screens_b00859ae)
        )
    }

    /**
     * This has the same icon and description as the earlier back arrow, but it is a separate
     * instance for its own use site.
     */
    val `lambda$246007549`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }

    /**
     * The LazyItemScope receiver limits this to an item inside a lazy list.
     */
    val `lambda$-579648872`: @Composable (LazyItemScope.() -> Unit) = {
        AudioContentStatePanel(
            AppStrings.get(R.string.learning_cantonese_book_screens_a8c37aea)
        )
    }

    /**
     * It is row-scoped like the label above and differs only in the string key it reads.
     */
    val `lambda$1732557699`: @Composable (RowScope.() -> Unit) = {
        Text(text = AppStrings.get(R.string.learning_zi_course_list_screen_6c01b0cf))
    }

    val `lambda$1642201591`: @Composable (RowScope.() -> Unit) = {
        Text(text = AppStrings.get(R.string.learning_cantonese_book_screens_92903a14))
    }
}
