/*
 * Supplies label content for buttons, list items and subtitles in the learning components. Each is
 * a single shared lambda that reads its text through AppStrings.get when composed. Lambdas with a
 * RowScope receiver fit Material3 button content slots, while the plain ones fit any no-argument
 * composable slot.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Icon and text sit side by side in the button row, with the icon fixed at 18dp. The null content
 * description marks the icon as decorative, so accessibility services read only the label.
 */
internal val cratLearningTuneButton: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Tune, null, Modifier.size(18.dp))
    Text(AppStrings.get(R.string.learning_crat_learning_components_7debf9cb))
}

internal val cratLearningTextItem: @Composable () -> Unit = { Text(AppStrings.get(R.string.learning_crat_learning_components_484a555f)) }

internal val cratLearningTextButton: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.learning_crat_learning_components_cb63c62e)) }

internal val cratLearningSubtitle: @Composable () -> Unit = { Text(AppStrings.get(R.string.learning_crat_learning_components_936ed83e)) }

internal val cratLearningAltSubtitle: @Composable () -> Unit = { Text(AppStrings.get(R.string.learning_crat_learning_components_afb7b388)) }

internal val cratLearningAltTextButton: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.learning_crat_learning_components_1ad0763d)) }

internal val cratLearningCharButton: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688)) }
