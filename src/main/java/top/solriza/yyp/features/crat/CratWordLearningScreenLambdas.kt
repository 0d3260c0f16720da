/*
 * Supplies the word learning screen's top-bar title and back arrow. Both are top-level vals, so
 * every caller passes the same lambda objects, and their strings are looked up through
 * AppStrings.get each time they compose.
 */
package top.solriza.yyp.features.crat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal val cratWordLearningTitle: @Composable () -> Unit = { YypTopBarTitle(AppStrings.get(R.string.learning_crat_word_learning_screen_78f3bcfe)) }

internal val cratWordLearningBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415)) }
