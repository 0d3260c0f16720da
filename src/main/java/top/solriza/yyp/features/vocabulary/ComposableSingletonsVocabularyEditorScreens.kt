/*
 * Holds fixed composable lambdas for the vocabulary editor screens: the top bar title, the back
 * icon, a plain text label and several button contents. Each lambda is created once as a property
 * of the object, so callers can pass the same instance as slot content instead of building a new
 * lambda at each call site. Every label comes from AppStrings.get with a resource id, and that
 * call runs when the lambda is composed, not when the object is created. The lambdas typed with a
 * RowScope receiver fit slots that take row content, such as material3 button content.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.outlined.CreateNewFolder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal object ComposableSingletonsVocabularyEditorScreens {
    val topBarTitle: @Composable () -> Unit = {
        YypTopBarTitle(
            text = AppStrings.get(R.string.learning_vocabulary_dashboard_screen_ab38fd5c)
        )
    }
    /**
     * The content description gives screen readers a spoken label for an icon that has no visible
     * text.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }
    val editorText: @Composable () -> Unit = {
        Text(text = AppStrings.get(R.string.learning_vocabulary_editor_screens_89948d36))
    }
    /**
     * The RowScope receiver is not used inside; it only makes the lambda match a row-content slot.
     */
    val editorTextButton: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.learning_vocabulary_editor_screens_1fc1afc5))
    }
    val charLearningTextButton: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.learning_crat_char_learning_screen_4d0b4688))
    }
    /**
     * The icon has a null content description because the text beside it already names the action;
     * the 20dp icon and 5dp spacer set the gap before the label.
     */
    val createFolderButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.CreateNewFolder,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(5.dp))
        Text(
            AppStrings.get(R.string.learning_vocabulary_editor_screens_c5cf6823),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium
        )
    }
    /**
     * Shows the same label as createFolderButton, but with a filled Folder icon at its default
     * size and no spacer.
     */
    val folderButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Folder, contentDescription = null)
        Text(AppStrings.get(R.string.learning_vocabulary_editor_screens_c5cf6823))
    }
}
