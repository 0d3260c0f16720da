/*
 * Compose pieces for the vocabulary feature: a line of word segments drawn as ruby tokens, a
 * bottom sheet for choosing categories, and two alert dialogs. The picker sheet keeps its own
 * working selection, seeded from initialSelection. It strips reserved ids on entry and again on
 * save, and reports the result through onSave only when Done is tapped. Cancel and outside
 * dismissal both go to onDismiss. The ruby line reads its display style and romanization scheme
 * from app preferences through rememberVocabularyRubySettings. Sheet and list heights come from
 * the screen height and the shared narrow-viewport flag.
 */
package top.solriza.yyp.features.vocabulary

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenActiveStyle
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.YypAdaptiveSheetContent
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.yypScaledText

/**
 * Renders the segments as tappable ruby tokens in a FlowRow, or plain fallback text when there are
 * none. Compact mode shrinks every size: romanization 12 against 14 sp, text 23 against 27 sp,
 * minimum token width 34 against 38 dp. When showPinyin is false the romanization still goes into
 * each token and only the blur flag is set. Taps report the segment's index in the list together
 * with the segment itself.
 */
@Composable
fun VocabularyRubyLine(
    segments: List<VocabularySegment>,
    fallback: String,
    modifier: Modifier = Modifier,
    activeSegmentIndex: Int? = null,
    compact: Boolean = false,
    showPinyin: Boolean = true,
    onSegmentClick: ((Int, VocabularySegment) -> Unit)? = null,
    allowWrap: Boolean = true
) {
    // An empty list never builds tokens, so fallback is the only text shown and it takes the title
    // style for the chosen size.
    if (segments.isEmpty()) {
        Text(
            fallback,
            modifier,
            style = if (compact) {
                MaterialTheme.typography.titleLarge
            } else {
                MaterialTheme.typography.headlineSmall
            }
        )
    } else {
        // Settings are read once per Context, so a preference changed while this line is on screen
        // shows only after the context changes.
        val rubySettings = rememberVocabularyRubySettings()
        // Without wrapping, the line keeps to one row and scrolls sideways.
        FlowRow(
            modifier = if (allowWrap) modifier else modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            segments.forEachIndexed { index, segment ->
                val interactionSource = remember(index, segment.word, segment.jyutping) {
                    MutableInteractionSource()
                }
                // Rebuilt on each recomposition from the raw jyutping and the stored scheme; the
                // result is not cached.
                val data = RubyTokenData.fromRaw(
                    text = segment.word,
                    rawPinyin = segment.jyutping,
                    pinyinScheme = rubySettings.pinyinScheme
                )
                // Without a callback the tokens get a bare Modifier and are not clickable at all.
                val tokenModifier = if (onSegmentClick != null) {
                    // Remembering the lambda against callback, index and segment hands clickable
                    // the same instance across recompositions until one of those changes.
                    val onClick = remember(onSegmentClick, index, segment) {
                        { onSegmentClick(index, segment) }
                    }
                    // With indication set to null there is no press ripple; the only visual
                    // feedback comes from the active state the caller passes.
                    Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick
                    )
                } else {
                    Modifier
                }
                // For example, activeSegmentIndex 2 highlights the third token, while null matches
                // no index and leaves every token inactive.
                val isActive = activeSegmentIndex == index
                RubyTokenView(
                    data = data,
                    modifier = tokenModifier,
                    isActive = isActive,
                    RubyTokenActiveStyle.TEXT_ONLY,
                    true,
                    displayStyle = rubySettings.displayStyle,
                    pinyinBlur = !showPinyin,
                    pinyinFontSize = if (compact) 12.sp else 14.sp,
                    textFontSize = if (compact) 23.sp else 27.sp,
                    tokenMinWidth = if (compact) 34.dp else 38.dp
                )
            }
        }
    }
}

/**
 * Modal sheet for choosing the categories of an entry. An empty selection stands for
 * Uncategorized. The optional status row and management row appear only when their inputs ask for
 * them. The sheet never closes itself after saving, so the caller must hide it in onSave.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VocabularyCategoryPickerSheet(
    categories: List<VocabularyCategory>,
    initialSelection: Set<String>,
    isLoadingCategories: Boolean = false,
    categoryStatusMessage: String = "",
    showSyncAction: Boolean = false,
    onSyncCategories: (() -> Unit)? = null,
    onOpenCategoryManagement: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    onSave: (Set<String>) -> Unit
) {
    val isNarrow = LocalYypUiMetrics.current.isNarrowViewport
    // Worked example: with screenHeightDp at 800, the sheet is 704 dp and the narrow list caps at
    // 408.32 dp; wide layouts cap the list at a fixed 520 dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    val sheetHeight = screenHeight * 0.88f
    val listMaxHeight = if (isNarrow) sheetHeight * 0.58f else 520.dp
    // Reserved entries are removed here because the list draws its own Uncategorized row, and that
    // row is selected through an empty set.
    val orderedCategories = remember(categories) {
        categories.filterNot { it.isUncategorized || it.uuid == "UNCATEGORIZED" || it.uuid == "ALL" }
    }
    // Keyed on initialSelection, so a caller passing an unequal set discards edits in progress; an
    // equal set keeps them because remember compares keys with equals.
    var selected by remember(initialSelection) {
        mutableStateOf(initialSelection.sanitizedCategorySelection())
    }
    // Skipping the partial state opens the sheet fully expanded in one step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = VocabularyCategoryPickerBackground,
        sheetState = sheetState
    ) {
        YypAdaptiveSheetContent(maxWidth = 640.dp) { adaptiveWidth ->
            Column(
                modifier = adaptiveWidth
                    .then(
                        if (isNarrow) {
                            // A narrow layout lets the column shrink to its content up to the cap.
                            Modifier.heightIn(max = sheetHeight)
                        } else {
                            // A wide layout always takes the full computed height.
                            Modifier.height(sheetHeight)
                        }
                    )
                    .navigationBarsPadding()
                    .padding(bottom = if (isNarrow) 12.dp else 24.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(if (isNarrow) 12.dp else 18.dp)
            ) {
                // Done sanitizes the working set once more before handing it to onSave.
                VocabularyCategoryPickerTopBar(
                    onCancel = onDismiss,
                    onDone = { onSave(selected.sanitizedCategorySelection()) }
                )
                VocabularyCategoryPickerGroup(
                    categories = orderedCategories,
                    selection = selected,
                    maxHeight = listMaxHeight,
                    onSelectUncategorized = {
                        selected = emptySet()
                    },
                    onToggleCategory = { categoryUuid ->
                        selected = if (selected.contains(categoryUuid)) {
                            // Tapping a selected id removes it: {"a"} with "a" tapped becomes the
                            // empty set, which checks Uncategorized.
                            selected - categoryUuid
                        } else {
                            // Any number of categories may be selected together; adding one leaves
                            // the others in place.
                            selected + categoryUuid
                        }
                    }
                )
                // A loading flag alone does not show this row; it needs a non-blank message or the
                // sync action.
                if (categoryStatusMessage.isNotBlank() || showSyncAction) {
                    VocabularyCategoryPickerStatusRow(
                        message = categoryStatusMessage,
                        isLoading = isLoadingCategories,
                        showSyncAction = showSyncAction,
                        onSync = onSyncCategories
                    )
                }
                // The management entry is drawn only when a callback exists, so it never shows a
                // dead row.
                if (onOpenCategoryManagement != null) {
                    VocabularyCategoryPickerActionRow(
                        text = AppStrings.get(R.string.learning_vocabulary_category_screen_f6958866),
                        icon = Icons.Default.Add,
                        onClick = onOpenCategoryManagement
                    )
                }
            }
        }
    }
}

/**
 * Simple message dialog whose single button and outside dismissal both call onDismiss.
 */
@Composable
fun VocabularyMessageDialog(title: String, message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(AppStrings.get(R.string.common_j7798add)) }
        },
        title = { Text(title) },
        text = { Text(message) }
    )
}

/**
 * Reports how many items were added and lets the user choose the next step. The confirm button and
 * outside dismissal call onComplete(false); the dismiss button calls onComplete(true). A negative
 * count is shown as 0, so -3 displays 0.
 */
@Composable
fun VocabularyAddSuccessDialog(
    addedCount: Int?,
    onComplete: (Boolean) -> Unit
) {
    // A null count means there is nothing to report, so no dialog is composed at all.
    val count = addedCount ?: return
    AlertDialog(
        onDismissRequest = { onComplete(false) },
        confirmButton = {
            TextButton(onClick = { onComplete(false) }) {
                Text(AppStrings.get(R.string.vocabulary_success_alert_continue))
            }
        },
        dismissButton = {
            TextButton(onClick = { onComplete(true) }) {
                Text(AppStrings.get(R.string.vocabulary_success_alert_return))
            }
        },
        title = { Text(AppStrings.get(R.string.vocabulary_success_alert_title)) },
        text = {
            Text(
                AppStrings.get(
                    R.string.learning_vocabulary_components_ef62bb8e,
                    count.coerceAtLeast(0)
                )
            )
        }
    )
}

/**
 * Header bar of the picker: a centered title, Cancel pinned to the start and Done pinned to the
 * end. They overlap inside one Box, so a long title can run under the buttons. Its height is 48 dp
 * in narrow layouts and 56 dp otherwise.
 */
@Composable
private fun VocabularyCategoryPickerTopBar(
    onCancel: () -> Unit,
    onDone: () -> Unit
) {
    val isNarrow = LocalYypUiMetrics.current.isNarrowViewport
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (isNarrow) 48.dp else 56.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            AppStrings.get(R.string.learning_vocabulary_components_3759bf86),
            fontSize = yypScaledText(18.sp),
            fontWeight = FontWeight.SemiBold
        )
        TextButton(
            onClick = onCancel,
            modifier = Modifier.align(Alignment.CenterStart)
        ) { Text(AppStrings.get(R.string.common_cancel), fontSize = yypScaledText(17.sp)) }
        TextButton(
            onClick = onDone,
            modifier = Modifier.align(Alignment.CenterEnd)
        ) { Text(AppStrings.get(R.string.common_foni2xap), fontSize = yypScaledText(17.sp), fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Rounded card holding a lazy list: one Uncategorized row first, then a row for each category,
 * capped at maxHeight and scrolling beyond it. The content lambda is remembered against every
 * value it captures, so LazyColumn gets a new lambda only when the categories, the selection, the
 * callbacks or the narrow flag change.
 */
@Composable
private fun VocabularyCategoryPickerGroup(
    categories: List<VocabularyCategory>,
    selection: Set<String>,
    maxHeight: Dp,
    onSelectUncategorized: () -> Unit,
    onToggleCategory: (String) -> Unit
) {
    val isNarrow = LocalYypUiMetrics.current.isNarrowViewport
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isNarrow) 10.dp else 20.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = VocabularyColors.surface
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxHeight),
                content = remember<LazyListScope.() -> Unit>(
                    categories,
                    selection,
                    onSelectUncategorized,
                    isNarrow,
                    onToggleCategory
                ) {
                    {
                        // The fixed key keeps this row distinct from category rows, which are
                        // keyed by uuid. It is checked exactly when the selection is empty.
                        item(key = "uncategorized") {
                            VocabularyCategoryPickerRow(
                                name = AppStrings.get(R.string.learning_vocabulary_components_b28f13ea),
                                selected = selection.isEmpty(),
                                leadingIcon = Icons.Outlined.Inbox,
                                onClick = onSelectUncategorized
                            )
                            // The divider under Uncategorized is drawn only when at least one
                            // category row follows it.
                            if (categories.isNotEmpty()) {
                                HorizontalDivider(
                                    color = VocabularyCategoryPickerSeparator,
                                    modifier = Modifier.padding(start = if (isNarrow) 12.dp else 16.dp)
                                )
                            }
                        }
                        // Keyed by uuid so rows keep their identity across list updates.
                        itemsIndexed(categories, key = { _, category -> category.uuid }) { index, category ->
                            VocabularyCategoryPickerRow(
                                name = category.name,
                                selected = selection.contains(category.uuid),
                                onClick = { onToggleCategory(category.uuid) }
                            )
                            // Dividers go between rows and never after the last one: three
                            // categories get dividers after index 0 and 1 only.
                            if (index < categories.lastIndex) {
                                HorizontalDivider(
                                    color = VocabularyCategoryPickerSeparator,
                                    modifier = Modifier.padding(start = if (isNarrow) 12.dp else 16.dp)
                                )
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * One picker row: an optional leading icon, a name filling the remaining width, and a trailing
 * check when selected. The whole row is clickable, with a minimum height of 48 or 52 dp.
 */
@Composable
private fun VocabularyCategoryPickerRow(
    name: String,
    selected: Boolean,
    leadingIcon: ImageVector? = null,
    onClick: () -> Unit
) {
    val isNarrow = LocalYypUiMetrics.current.isNarrowViewport
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .heightIn(min = if (isNarrow) 48.dp else 52.dp)
            .padding(
                horizontal = if (isNarrow) 12.dp else 16.dp,
                vertical = if (isNarrow) 8.dp else 10.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (leadingIcon != null) {
            Icon(
                leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(if (isNarrow) 22.dp else 24.dp),
                tint = VocabularyColors.primaryText
            )
            // The gap after the icon is part of the icon branch, so rows without an icon start
            // their text right at the padding.
            Spacer(Modifier.size(if (isNarrow) 12.dp else 20.dp))
        }
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = VocabularyColors.primaryText,
            fontSize = yypScaledText(17.sp)
        )
        if (selected) {
            Icon(
                Icons.Default.Check,
                contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                modifier = Modifier.size(if (isNarrow) 22.dp else 26.dp),
                tint = VocabularyCategoryPickerBlue
            )
        } else {
            // An empty spacer the size of the check mark keeps name widths the same whether a row
            // is selected or not.
            Spacer(Modifier.size(if (isNarrow) 22.dp else 26.dp))
        }
    }
}

/**
 * Status card under the list. When showSyncAction is set, a fixed sync label replaces the message
 * and is drawn in the brand color. The card is clickable only if onSync is also non-null. A small
 * spinner precedes the text while isLoading is true, in either mode.
 */
@Composable
private fun VocabularyCategoryPickerStatusRow(
    message: String,
    isLoading: Boolean,
    showSyncAction: Boolean,
    onSync: (() -> Unit)?
) {
    val isNarrow = LocalYypUiMetrics.current.isNarrowViewport
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isNarrow) 10.dp else 20.dp)
            .then(if (showSyncAction && onSync != null) Modifier.clickable(onClick = onSync) else Modifier),
        shape = RoundedCornerShape(12.dp),
        color = VocabularyColors.surface
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .padding(horizontal = if (isNarrow) 12.dp else 18.dp, vertical = if (isNarrow) 8.dp else 15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (isLoading) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            }
            Text(
                text = if (showSyncAction) {
                    AppStrings.get(R.string.learning_vocabulary_components_fa4fe33f)
                } else {
                    message
                },
                color = if (showSyncAction) VocabularyCategoryPickerBlue else VocabularyColors.secondaryText,
                fontSize = yypScaledText(16.sp),
                fontWeight = if (showSyncAction) FontWeight.Medium else FontWeight.Normal
            )
        }
    }
}

/**
 * Full-width tappable card showing an icon and a label, both drawn in the brand color.
 */
@Composable
private fun VocabularyCategoryPickerActionRow(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    val isNarrow = LocalYypUiMetrics.current.isNarrowViewport
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isNarrow) 10.dp else 20.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = VocabularyColors.surface
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .padding(horizontal = if (isNarrow) 12.dp else 18.dp, vertical = if (isNarrow) 8.dp else 15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(icon, null, Modifier.size(if (isNarrow) 20.dp else 24.dp), tint = VocabularyCategoryPickerBlue)
            Text(
                text,
                color = VocabularyCategoryPickerBlue,
                fontSize = yypScaledText(17.sp),
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Drops blank ids and the two reserved ids, so only real category uuids are kept and an empty
 * result means Uncategorized. filter yields a List, and toSet turns it back into a set.
 */
private fun Set<String>.sanitizedCategorySelection(): Set<String> {
    return this
        .filter { it.isNotBlank() && it != "UNCATEGORIZED" && it != "ALL" }
        .toSet()
}

/**
 * These composable getters read VocabularyColors during composition, so they can only be used
 * inside composable code.
 */
private val VocabularyCategoryPickerBackground: Color
    @Composable get() = VocabularyColors.pageBackground

private val VocabularyCategoryPickerSeparator: Color
    @Composable get() = VocabularyColors.separator

private val VocabularyCategoryPickerBlue: Color @Composable get() = VocabularyColors.brand

/**
 * Reads the ruby display style and romanization scheme from the app's private preferences. Missing
 * keys fall back to the annotated style and the jyutping scheme. A null from getString becomes an
 * empty string before it is parsed.
 */
@Composable
internal fun rememberVocabularyRubySettings(): VocabularyRubySettings {
    val context = LocalContext.current
    // The application context is used for the preferences, but the remember key is the local
    // context, so a new local context triggers a fresh read.
    return remember(context) {
        val preferences = context.applicationContext.getSharedPreferences("yyp_settings", Context.MODE_PRIVATE)
        VocabularyRubySettings(
            displayStyle = RubyTokenDisplayStyle.fromStorageValue(
                preferences.getString("ruby_display_style", RubyTokenDisplayStyle.ANNOTATED.storageValue) ?: ""
            ),
            pinyinScheme = RubyPinyinScheme.fromStorageValue(
                preferences.getString("pinyin_scheme", RubyPinyinScheme.JYUTPING.storageValue) ?: ""
            )
        )
    }
}
