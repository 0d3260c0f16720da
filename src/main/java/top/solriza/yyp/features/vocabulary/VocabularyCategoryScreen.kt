/*
 * Lists the notebook's categories with a form to create one, and opens rename, delete and move
 * flows from each row. Categories are fetched in a LaunchedEffect keyed on the session's openid
 * and reloadSerial, so incrementing reloadSerial is how each successful edit refreshes the list.
 * Create, rename and delete go through the local change function. It runs one edit at a time, then
 * reloads and publishes VocabularyNotebookMutation.Changed on VocabularyNotebookMutationBus, the
 * bus the dashboard keys its own refetch on. Each dialog or sheet is shown while its nullable
 * state holds a value and is closed by setting that state back to null. The move sheet's
 * completion repeats the same reload-and-publish steps.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppMembershipPromptDialog
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * Manages the notebook's categories: create (past the unpaid limit the membership prompt leads to
 * [onOpenProfileVip]), rename, delete, and move a category's words (uncategorized ones included)
 * into another category. Every change tells the notebook's other screens.
 */
@Composable
fun VocabularyCategoryScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProfileVip: () -> Unit,
    service: VocabularyService = remember { VocabularyService() },
) {
    val scope = rememberCoroutineScope()
    // Stays null until the first successful fetch; later failures keep the last list.
    var result by remember { mutableStateOf<VocabularyCategoryListResult?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    // Each increment reruns the fetch effect below.
    var reloadSerial by remember { mutableIntStateOf(0) }
    val createName = remember { mutableStateOf("") }
    // These are kept as MutableState holders rather than delegated vars, which lets them be passed
    // whole to CreateCategoryLambda. A non-null limit shows the membership prompt.
    val limitPrompt = remember { mutableStateOf<VocabularyCategoryLimitInfo?>(null) }
    val dialogMessage = remember { mutableStateOf<String?>(null) }
    LearningLanguageEffect { dialogMessage.value = null }
    // renaming, deleting and migrating each hold the category whose dialog or sheet is open, or
    // null when it is closed.
    var renaming by remember { mutableStateOf<VocabularyCategory?>(null) }
    var renameText by remember { mutableStateOf("") }
    var deleting by remember { mutableStateOf<VocabularyCategory?>(null) }
    var migrating by remember { mutableStateOf<VocabularyCategory?>(null) }
    // True while a change runs. It disables the create button, and change returns early on it.
    var isSaving by remember { mutableStateOf(false) }

    // Reruns when the openid changes or reloadSerial increments, cancelling any fetch still
    // running. A null session is passed to fetchCategories as is.
    LaunchedEffect(session?.openid, reloadSerial) {
        isLoading = true
        try {
            result = service.fetchCategories(session)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // result is left untouched, so the screen shows either the older list or, before any
            // success, the retry card.
            dialogMessage.value = vocabularyFriendlyErrorMessage(error, AppStrings.get(R.string.learning_vocabulary_category_screen_ab7265f2))
        } finally {
            isLoading = false
        }
    }

    // Runs one change; afterwards the list reloads and the notebook's screens are told.
    fun change(action: suspend () -> Unit) {
        // A request made while a change is running is dropped, not queued.
        if (isSaving) return
        isSaving = true
        scope.launch {
            try {
                action()
                // The reload and the publish happen only after action succeeds. A failed action
                // shows a dialog and leaves the list as last fetched.
                reloadSerial += 1
                VocabularyNotebookMutationBus.publish(VocabularyNotebookMutation.Changed)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                dialogMessage.value = vocabularyFriendlyErrorMessage(error, AppStrings.get(R.string.learning_vocabulary_service_ee975c40))
            } finally {
                isSaving = false
            }
        }
    }

    Scaffold(
        containerColor = VocabularyColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(AppStrings.get(R.string.learning_vocabulary_dashboard_screen_manage_categories)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415))
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = VocabularyColors.pageBackground),
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(VocabularyColors.pageBackground)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    EditorCard(
                        title = AppStrings.get(R.string.learning_vocabulary_category_screen_f6958866),
                        hint = AppStrings.get(R.string.learning_vocabulary_category_screen_name_hint),
                    ) {
                        VocabularyChromeTextField(
                            value = createName.value,
                            onValueChange = { createName.value = it.take(VocabularyCategoryNameMaxLength) },
                            placeholder = AppStrings.get(R.string.learning_vocabulary_category_screen_name_placeholder),
                            modifier = Modifier.fillMaxWidth(),
                            minHeight = 48.dp,
                            maxLines = 1,
                        )
                        Button(
                            onClick = {
                                val activeSession = session ?: return@Button
                                change(CreateCategoryLambda(service, activeSession, createName.value, createName, limitPrompt, dialogMessage))
                            },
                            enabled = !isSaving && createName.value.isNotBlank(),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(AppStrings.get(R.string.learning_vocabulary_category_screen_f6958866)) }
                    }
                }
                // Copied to a local val so the smart cast to non-null holds in the else branch.
                val loaded = result
                // A first load shows a spinner, and a failed first load shows the retry card,
                // whose action bumps reloadSerial. Once a list has loaded it stays visible through
                // later reloads.
                if (loaded == null && isLoading) {
                    item { LoadingCard() }
                } else if (loaded == null) {
                    item {
                        MessageCard(
                            title = AppStrings.get(R.string.learning_vocabulary_category_screen_ab7265f2),
                            actionText = AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d),
                            onAction = { reloadSerial += 1 },
                        )
                    }
                } else {
                    // Only manageableItems are listed, keyed by uuid. Rename fills renameText from
                    // category.name before setting renaming, so the dialog opens holding the
                    // current name.
                    items(loaded.manageableItems, key = { it.uuid }) { category ->
                        VocabularyCategoryRow(
                            category = category,
                            onRename = {
                                renameText = category.name
                                renaming = category
                            },
                            onMove = { migrating = category },
                            onDelete = { deleting = category },
                        )
                    }
                }
            }
        }
    }

    // Confirm is disabled for a blank name. It closes the dialog before the session check, so with
    // no session the dialog just closes.
    renaming?.let { category ->
        AlertDialog(
            onDismissRequest = { renaming = null },
            title = { Text(AppStrings.get(R.string.learning_vocabulary_category_screen_rename)) },
            text = {
                VocabularyChromeTextField(
                    value = renameText,
                    onValueChange = { renameText = it.take(VocabularyCategoryNameMaxLength) },
                    placeholder = AppStrings.get(R.string.learning_vocabulary_category_screen_name_placeholder),
                    minHeight = 48.dp,
                    maxLines = 1,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        renaming = null
                        val activeSession = session ?: return@TextButton
                        change(UpdateCategoryLambda(service, activeSession, category, renameText))
                    },
                    enabled = renameText.isNotBlank(),
                ) { Text(AppStrings.get(R.string.learning_vocabulary_edit_screen_60b4ae90)) }
            },
            dismissButton = { TextButton(onClick = { renaming = null }) { Text(AppStrings.get(R.string.common_cancel)) } },
        )
    }
    // Deletion needs this confirmation. As with rename, the dialog closes first and nothing runs
    // without a session.
    deleting?.let { category ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            text = { Text(AppStrings.get(R.string.learning_vocabulary_category_screen_delete_confirm, category.name)) },
            confirmButton = {
                TextButton(onClick = {
                    deleting = null
                    val activeSession = session ?: return@TextButton
                    change(DeleteCategoryLambda(service, activeSession, category))
                }) { Text(AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text(AppStrings.get(R.string.common_cancel)) } },
        )
    }
    // Copied to a val for the smart cast. With no session, a set migrating shows nothing.
    val activeSession = session
    migrating?.let { category ->
        if (activeSession != null) {
            // The sheet saves on its own, outside change and isSaving. Its onComplete clears
            // migrating, reloads and publishes, the same steps change takes after a success.
            VocabularyCategoryMigrationSheet(
                session = activeSession,
                source = category,
                service = service,
                onDismiss = { migrating = null },
                onComplete = {
                    migrating = null
                    reloadSerial += 1
                    VocabularyNotebookMutationBus.publish(VocabularyNotebookMutation.Changed)
                },
            )
        }
    }
    // Opening membership clears the prompt first, then calls onOpenProfileVip.
    limitPrompt.value?.let { info ->
        AppMembershipPromptDialog(
            feature = AppStrings.get(R.string.learning_vocabulary_dashboard_screen_manage_categories),
            message = info.userMessage,
            onDismiss = { limitPrompt.value = null },
            onOpenMembership = {
                limitPrompt.value = null
                onOpenProfileVip()
            },
        )
    }
    // A null or blank message shows no dialog; dismissing sets it back to null.
    dialogMessage.value?.takeIf { it.isNotBlank() }?.let { message ->
        VocabularyMessageDialog(AppStrings.get(R.string.learning_crat_test_screen_93564a7c), message) { dialogMessage.value = null }
    }
}

/**
 * One card per category showing its name and word count, with buttons that only report which
 * action was tapped.
 */
@Composable
private fun VocabularyCategoryRow(
    category: VocabularyCategory,
    onRename: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface),
    ) {
        Column(modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(category.displayName, modifier = Modifier.weight(1f), color = VocabularyColors.primaryText, fontSize = yypScaledText(17.sp))
                Text(
                    AppStrings.get(R.string.learning_vocabulary_category_screen_word_count, category.wordCount),
                    color = VocabularyColors.secondaryText,
                    fontSize = yypScaledText(14.sp),
                )
            }
            // Rename and delete are hidden for the uncategorized entry. Move needs at least one
            // word, so the move sheet is never opened on an empty category from here, but the
            // uncategorized entry can still be moved.
            Row {
                if (!category.isUncategorized) {
                    TextButton(onClick = onRename) { Text(AppStrings.get(R.string.learning_vocabulary_category_screen_rename)) }
                }
                if (category.wordCount > 0) {
                    TextButton(onClick = onMove) { Text(AppStrings.get(R.string.learning_vocabulary_category_screen_move)) }
                }
                if (!category.isUncategorized) {
                    TextButton(onClick = onDelete) {
                        Text(AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f), color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}
