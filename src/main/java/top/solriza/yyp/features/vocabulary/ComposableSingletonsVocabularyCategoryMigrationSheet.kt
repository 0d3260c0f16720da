/*
 * Provides three fixed composable lambdas for the category migration sheet: a gap between list
 * items, a running-state row that pairs a 24dp spinner with muted text, and a button label.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * The LazyItemScope receiver means this is placed as an item of a lazy list, where it adds 4dp of
 * vertical space.
 */
internal val migrationItemSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(4.dp))
}

// Content of the migration state card while the migration is running
internal val migrationProgressContent: @Composable RowScope.() -> Unit = {
    CircularProgressIndicator(Modifier.size(24.dp))
    Text(
        AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_619a386a),
        color = migrationSecondaryText
    )
}

/**
 * The RowScope receiver lets this fill a button's content slot directly, and the label is read
 * through AppStrings each time it composes.
 */
internal val migrationButtonText: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_5982c44c))
}
