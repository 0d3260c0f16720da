/*
 * Collects small text-only composable lambdas whose labels come from AppStrings by resource id.
 * Most take a RowScope receiver so they fit button content slots, and one has no receiver for
 * plain slots.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.yypScaledText

internal val learningComponentsButtonText: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.learning_crat_learning_components_cb63c62e))
}

/**
 * It has no receiver, so it fits slots typed as a plain composable lambda.
 */
internal val vocabularyComponentsText: @Composable () -> Unit = {
    Text(AppStrings.get(R.string.learning_vocabulary_components_6950d05c))
}

internal val ziCourseDetailButtonText: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.learning_zi_course_detail_screen_c45adf1c))
}

internal val vocabularyComponentsButtonText: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.learning_vocabulary_components_b10155e2))
}

/**
 * The font size comes from yypScaledText applied to a 17sp base, not the theme default.
 */
internal val charLearningScreenText: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688), fontSize = yypScaledText(17.sp))
}

/**
 * It uses the same 17sp base through yypScaledText as the lambda above and differs only in its
 * resource id.
 */
internal val vocabularyComponentsScaledText: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.learning_vocabulary_components_33246f6a), fontSize = yypScaledText(17.sp))
}
