/*
 * Supplies the bucket screen's back arrow and a button label. The RowScope receiver on the label
 * matches the content slot of Material3 buttons, so it can be passed directly as a button's
 * content.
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

internal val cratBucketBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415)) }

internal val cratBucketButtonText: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d)) }
