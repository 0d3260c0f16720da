/*
 * Supplies the test screen's top-bar title, back arrow and a text-button label. The back arrow
 * shares its content description string with the other screens' back icons.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal val cratTestTitle: @Composable () -> Unit = { YypTopBarTitle(AppStrings.get(R.string.learning_crat_test_screen_ed49cd00)) }

internal val cratTestBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415)) }

/**
 * Uses the same string resource as cratLearningTextButton and cratVocabularyTextButton, so
 * changing that resource relabels all three buttons.
 */
internal val cratTestTextButton: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.learning_crat_learning_components_cb63c62e)) }
