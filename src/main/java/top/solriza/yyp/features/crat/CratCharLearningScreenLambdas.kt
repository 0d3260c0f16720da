/*
 * Supplies the title and back arrow for the character learning top bar. The back arrow reuses the
 * shared back-arrow string resource from the article screens, so its accessibility text matches
 * theirs.
 */
package top.solriza.yyp.features.crat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal val cratCharLearningTitle: @Composable () -> Unit = { YypTopBarTitle(AppStrings.get(R.string.learning_crat_char_learning_screen_2a273c94)) }

internal val cratCharLearningBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415)) }
