/*
 * Renders the profile screen where the user picks the app's display language and the script mode
 * for content. The two choices go to different places. A language tap goes straight to
 * AppLocaleManager.setLanguage, and the checkmark comes back through AppStrings.localeRevision. A
 * script mode tap is saved to ContentScriptSettingsStore, refreshes check-in widgets only when the
 * mode differs, and then calls onSettingsChanged. Both option lists are drawn with the private
 * LanguageOptionRow, inside a grid that switches between one and two columns.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppLanguage
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.settings.ContentScriptSettingsStore
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.features.checkin.widget.CheckinWidgetUpdater

/**
 * Has no state of its own: the selected language and script mode are both read from outside
 * stores, and the caller learns of script changes only through onSettingsChanged.
 */
@Composable
fun ProfileLanguageSettingsScreen(
    onSettingsChanged: () -> Unit,
    onBack: () -> Unit,
) {
    val appContext = LocalContext.current
    // Remembered per context, so recomposition reuses one store instead of building a new one each
    // time.
    val store = remember(appContext) { ContentScriptSettingsStore(appContext) }
    // Holds the mode as of this composition; onModeSelected compares the tapped mode against it to
    // decide whether widgets need a refresh.
    val selectedMode = rememberContentScriptMode()
    // Keyed on localeRevision, so the current language is re-read only when that revision changes.
    // A language change that does not bump it would leave the checkmark on the old row.
    val selectedLanguage = remember(AppStrings.localeRevision) {
        AppLocaleManager.currentLanguage()
    }
    // A font scale of 1.5 or more forces one column even on wide screens; at 1.3, a non-compact
    // width still gets two columns.
    val isLargeFontScale = LocalDensity.current.fontScale >= 1.5f
    val contentScriptModes = listOf(
        ContentScriptMode.Traditional,
        ContentScriptMode.Simplified,
    )
    // Saves on every tap, even if the mode is unchanged, and calls onSettingsChanged every time.
    // Check-in widgets are refreshed only when the tapped mode differs from selectedMode.
    val onModeSelected: (ContentScriptMode) -> Unit = { mode ->
        store.save(mode)
        if (selectedMode != mode) {
            CheckinWidgetUpdater.refreshAll(appContext)
        }
        onSettingsChanged()
    }

    ProfileScaffold(
        title = AppStrings.get(R.string.locale_4747a8255fbd),
        onBack = onBack,
    ) { modifier ->
        YypAdaptiveBox(modifier) { info ->
            val singleColumn = info.isCompactWidth || isLargeFontScale
            // Content is capped at 860.dp wide; the column count only matters for the script mode
            // cards, since every other item spans the full line.
            ProfileSettingsAdaptiveGrid(
                modifier = Modifier.fillMaxSize(),
                info = info,
                contentMaxWidth = 860.dp,
                columns = if (singleColumn) 1 else 2,
            ) {
                // A span of maxLineSpan makes the card take every column, so in two-column mode it
                // still fills the width.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    ProfileInfoCard(
                        text = AppStrings.get(R.string.locale_5bb17bf8328c),
                    )
                }

                item(span = { GridItemSpan(maxLineSpan) }) {
                    Surface(
                        shape = profileCardShape,
                        color = profileCardContainer,
                    ) {
                        // Groups the rows so accessibility services treat them as one set of radio
                        // options.
                        Column(modifier = Modifier.selectableGroup()) {
                            AppLanguage.entries.forEachIndexed { index, language ->
                                LanguageOptionRow(
                                    label = when (language) {
                                        // The when is used as a value over an enum, so a new
                                        // AppLanguage entry will not compile until it gets a label
                                        // branch here. Each language row passes an empty
                                        // description, so LanguageOptionRow shows only the label.
                                        AppLanguage.System -> AppStrings.get(R.string.locale_f4bbd91f79ba)
                                        AppLanguage.SimplifiedChinese -> AppStrings.get(R.string.locale_93659150d0e5)
                                        AppLanguage.HongKongTraditionalChinese -> AppStrings.get(R.string.locale_5a4d9efef817)
                                    },
                                    description = "",
                                    selected = language == selectedLanguage,
                                    onClick = { AppLocaleManager.setLanguage(language) },
                                )
                                // Draws a divider between rows but not after the last; with three
                                // languages that gives two dividers. The 78.dp start inset lines
                                // up with the label text: 20.dp row padding + 42.dp icon + 16.dp
                                // spacing = 78.dp.
                                if (index < AppLanguage.entries.lastIndex) {
                                    HorizontalDivider(
                                        modifier = Modifier.padding(start = 78.dp),
                                        thickness = 0.7.dp,
                                        color = profileDividerColor,
                                    )
                                }
                            }
                        }
                    }
                }

                item(span = { GridItemSpan(maxLineSpan) }) {
                    // Starts the script mode section, whose options change how content is shown
                    // rather than the app's language.
                    ProfileSectionLabel(AppStrings.get(R.string.locale_73cf3bb0037f))
                }

                item(span = { GridItemSpan(maxLineSpan) }) {
                    ProfileInfoCard(
                        text = AppStrings.get(R.string.locale_200daaf782e1),
                    )
                }

                // With one column, both modes share a single card split by a divider. With two
                // columns, each mode gets its own card, so the two sit side by side.
                if (singleColumn) {
                    item {
                        Surface(
                            shape = profileCardShape,
                            color = profileCardContainer,
                        ) {
                            Column {
                                // Only two modes are listed, so exactly one divider is drawn
                                // between them.
                                contentScriptModes.forEachIndexed { index, mode ->
                                    LanguageOptionRow(
                                        label = mode.settingLabel,
                                        description = mode.settingDescription,
                                        selected = mode == selectedMode,
                                        onClick = { onModeSelected(mode) },
                                    )
                                    if (index < contentScriptModes.lastIndex) {
                                        HorizontalDivider(
                                            modifier = Modifier.padding(start = 78.dp),
                                            thickness = 0.7.dp,
                                            color = profileDividerColor,
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Keys by storageValue, so each card keeps its identity across recompositions
                    // rather than being tracked by position.
                    items(
                        items = contentScriptModes,
                        key = { it.storageValue },
                    ) { mode ->
                        Surface(
                            shape = profileCardShape,
                            color = profileCardContainer,
                        ) {
                            LanguageOptionRow(
                                label = mode.settingLabel,
                                description = mode.settingDescription,
                                selected = mode == selectedMode,
                                onClick = { onModeSelected(mode) },
                            )
                        }
                    }
                }

                // Closing note spanning the full width, placed after the mode cards in both
                // layouts.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    ProfileInfoCard(
                        text = AppStrings.get(R.string.locale_903f0c5e6edb),
                    )
                }
            }
        }
    }
}

/**
 * The whole row is one selectable target with the RadioButton role, so a tap anywhere on it calls
 * onClick and the selected state is announced for the row. It is at least 100.dp tall so that
 * multi-line labels or descriptions still fit.
 */
@Composable
private fun LanguageOptionRow(
    label: String,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .heightIn(min = 100.dp)
            .padding(horizontal = 20.dp, vertical = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A decorative globe in a tinted circle; its null contentDescription keeps it out of
        // screen reader output.
        Surface(
            modifier = Modifier.size(42.dp),
            shape = CircleShape,
            color = AppColors.brandWash,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Outlined.Language,
                    contentDescription = null,
                    tint = AppColors.brandStrong,
                )
            }
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.titleMedium,
                color = AppColors.primaryText,
                fontWeight = FontWeight.SemiBold,
            )
            // A blank description, like the empty one the language rows pass, drops the second
            // line entirely instead of leaving an empty Text.
            if (description.isNotBlank()) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = profileMutedText,
                )
            }
        }

        // The trailing mark is only visual: a filled check when selected, an outlined empty circle
        // otherwise. Neither has a description, so the selected state is announced only through
        // the row's selectable modifier.
        if (selected) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = AppColors.brand,
            )
        } else {
            // clearAndSetSemantics strips this circle's semantics so it adds nothing to the row's
            // accessibility node.
            Surface(
                modifier = Modifier
                    .size(28.dp)
                    .border(2.dp, profileTertiaryText, CircleShape)
                    .clearAndSetSemantics { },
                shape = CircleShape,
                color = profileCardContainer,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Spacer(modifier = Modifier.size(0.dp))
                }
            }
        }
    }
}
