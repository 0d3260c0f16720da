/*
 * Defines the profile's option screens (appearance, ruby display style, pinyin scheme, voice
 * scheme and reading font size) and the grid, card and heading pieces they are built from. Each
 * option screen makes a ProfileSettingsStore from the current context and remembers its selection
 * keyed on the incoming value, so a change from outside resets it. It builds a per-item content
 * helper from the enum entries, the selection, the store and its callback, then lays out a
 * full-width header and one grid item per entry in ProfileSettingsScreenFrame. The reading font
 * size screen uses a scaffold of its own and two level setters. applySizeLevel and applyRatioLevel
 * update the state, save and notify, in that order.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppAppearanceMode
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

/** System, light or dark: the choice is saved and SolriZaApp switches the theme at once. */
@Composable
fun ProfileAppearanceScreen(
    selectedMode: AppAppearanceMode,
    onModeChanged: (AppAppearanceMode) -> Unit,
    onBack: () -> Unit,
) {
    // The store is remembered per context, so a new context creates a new store.
    val context = LocalContext.current
    val store = remember(context) { ProfileSettingsStore(context) }
    // The selection is keyed on selectedMode: it follows the caller's value whenever that value
    // changes, and meanwhile holds the local choice.
    val selected = remember(selectedMode) { mutableStateOf(selectedMode) }
    // The order of the entries is the order of the cards in the grid.
    val modes = AppAppearanceMode.entries
    val itemContent = AppearanceItemContent(modes, selected, store, onModeChanged)
    ProfileSettingsScreenFrame(AppStrings.get(R.string.shell_09b58aa3422c), onBack) {
        // GridItemSpan(maxLineSpan) makes the header take a whole row, in the one-column layout
        // and the two-column layout alike.
        item(span = { GridItemSpan(maxLineSpan) }, content = `ComposableSingletons$ProfileSettingsScreensKt`.`lambda$1412379179`)
        // No key argument is given, so items are identified by position.
        items(
            count = modes.size,
            contentType = AppearanceItemContentTypeLookup(AppearanceItemNoKey, modes),
        ) { index -> itemContent(this, index) }
    }
}

/** Ruby display style: how jyutping sits over the characters in every reading view. */
@Composable
fun ProfileRubyDisplayStyleScreen(
    snapshot: ProfileSettingsSnapshot,
    onSettingsChanged: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val store = remember(context) { ProfileSettingsStore(context) }
    // The selection is keyed on snapshot.rubyDisplayStyle, so a new snapshot with another style
    // replaces the local choice.
    val selected = remember(snapshot.rubyDisplayStyle) { mutableStateOf(snapshot.rubyDisplayStyle) }
    val styles = RubyTokenDisplayStyle.entries
    val itemContent = RubyDisplayStyleItemContent(styles, selected, store, onSettingsChanged)
    ProfileSettingsScreenFrame(AppStrings.get(R.string.shell_94d400de1bfa), onBack) {
        item(span = { GridItemSpan(maxLineSpan) }, content = `ComposableSingletons$ProfileSettingsScreensKt`.`lambda$1062664031`)
        // Unlike the appearance and pinyin screens, these items pass no contentType.
        items(styles.size) { index -> itemContent(this, index) }
    }
}

/** Jyutping or Guangpin, with the recommended scheme badged. */
@Composable
fun ProfilePinyinSchemeScreen(
    snapshot: ProfileSettingsSnapshot,
    onSettingsChanged: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val store = remember(context) { ProfileSettingsStore(context) }
    // The selection is keyed on snapshot.pinyinScheme, so a new snapshot with another scheme
    // replaces the local choice.
    val selected = remember(snapshot.pinyinScheme) { mutableStateOf(snapshot.pinyinScheme) }
    val schemes = RubyPinyinScheme.entries
    val itemContent = PinyinItemContent(schemes, selected, store, onSettingsChanged)
    ProfileSettingsScreenFrame(AppStrings.get(R.string.shell_079547cba27c), onBack) {
        item(span = { GridItemSpan(maxLineSpan) }, content = `ComposableSingletons$ProfileSettingsScreensKt`.`lambda$_498417254`)
        items(
            count = schemes.size,
            contentType = PinyinItemContentTypeLookup(PinyinItemNoKey, schemes),
        ) { index -> itemContent(this, index) }
    }
}

/** The voice of single-syllable audio: female ("neoi") or male ("jyutnet"). */
@Composable
fun ProfileVoiceSchemeScreen(
    snapshot: ProfileSettingsSnapshot,
    onSettingsChanged: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val store = remember(context) { ProfileSettingsStore(context) }
    // The selection is keyed on snapshot.voiceScheme, so a new snapshot with another voice
    // replaces the local choice.
    val selected = remember(snapshot.voiceScheme) { mutableStateOf(snapshot.voiceScheme) }
    val schemes = ProfileVoiceScheme.entries
    val itemContent = VoiceSchemeItemContent(schemes, selected, store, onSettingsChanged)
    ProfileSettingsScreenFrame(AppStrings.get(R.string.shell_97c62a648cb0), onBack) {
        item(span = { GridItemSpan(maxLineSpan) }, content = `ComposableSingletons$ProfileSettingsScreensKt`.`lambda$_649137417`)
        items(schemes.size) { index -> itemContent(this, index) }
        // A second full-width item follows the voice options, so it always sits on its own row
        // below them.
        item(span = { GridItemSpan(maxLineSpan) }, content = `ComposableSingletons$ProfileSettingsScreensKt`.`lambda$484177824`)
    }
}

/**
 * Reading font size and pinyin ratio, each saved as soon as it moves, over a live preview drawn
 * with the current ruby style and scheme. The top bar action puts both back to standard.
 */
@Composable
fun ProfileReadingFontSizeScreen(
    snapshot: ProfileSettingsSnapshot,
    onSettingsChanged: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val store = remember(context) { ProfileSettingsStore(context) }
    // Both levels are keyed on their snapshot fields, so an outside change resets them, while
    // local moves persist until then.
    val sizeLevel = remember(snapshot.readingFontSizeLevel) { mutableStateOf(snapshot.readingFontSizeLevel) }
    val ratioLevel = remember(snapshot.pinyinTextRatioLevel) { mutableStateOf(snapshot.pinyinTextRatioLevel) }
    // The setters bundle the store, the callback and the matching state, so every control and the
    // reset action update the same state.
    val onSizeLevelChange = ReadingFontSizeLevelSetter(store, onSettingsChanged, sizeLevel)
    val onRatioLevelChange = ReadingRatioLevelSetter(store, onSettingsChanged, ratioLevel)
    // The reset action passes STANDARD to the size setter and then to the ratio setter, one after
    // the other.
    ProfileScaffold(
        title = AppStrings.get(R.string.shell_202ce32a76ac),
        onBack = onBack,
        action = {
            TextButton(
                onClick = {
                    onSizeLevelChange(RubyReadingFontSizeLevel.STANDARD)
                    onRatioLevelChange(RubyPinyinTextRatioLevel.STANDARD)
                },
                content = `ComposableSingletons$ProfileSettingsScreensKt`.`lambda$354837167`,
            )
        },
    ) { modifier ->
        YypAdaptiveBox(modifier) { info ->
            if (info.isCompactWidth) {
                // The compact and adaptive layouts get the same levels and setters; only the
                // adaptive one receives the window info. The display style and scheme come from
                // the snapshot, not from local state, so the preview uses them as last saved.
                ProfileReadingFontSizeCompactContent(
                    sizeLevel = sizeLevel.value,
                    ratioLevel = ratioLevel.value,
                    displayStyle = snapshot.rubyDisplayStyle,
                    pinyinScheme = snapshot.pinyinScheme,
                    onSizeLevelChange = onSizeLevelChange,
                    onRatioLevelChange = onRatioLevelChange,
                )
            } else {
                ProfileReadingFontSizeAdaptiveContent(
                    adaptiveInfo = info,
                    sizeLevel = sizeLevel.value,
                    ratioLevel = ratioLevel.value,
                    displayStyle = snapshot.rubyDisplayStyle,
                    pinyinScheme = snapshot.pinyinScheme,
                    onSizeLevelChange = onSizeLevelChange,
                    onRatioLevelChange = onRatioLevelChange,
                )
            }
        }
    }
}

/** Shows the chosen level at once, saves it, then tells the app to reload its settings. */
internal fun applySizeLevel(
    store: ProfileSettingsStore,
    onSettingsChanged: () -> Unit,
    state: MutableState<RubyReadingFontSizeLevel>,
    level: RubyReadingFontSizeLevel,
) {
    // The state changes first, so the UI shows the level at once. onSettingsChanged runs only
    // after the store has been written, so whatever it reloads comes after the save.
    state.value = level
    store.saveReadingFontSizeLevel(level)
    onSettingsChanged()
}

/**
 * Same order as applySizeLevel for the pinyin ratio: update the state, save to the store, then
 * notify.
 */
internal fun applyRatioLevel(
    store: ProfileSettingsStore,
    onSettingsChanged: () -> Unit,
    state: MutableState<RubyPinyinTextRatioLevel>,
    level: RubyPinyinTextRatioLevel,
) {
    state.value = level
    store.savePinyinTextRatioLevel(level)
    onSettingsChanged()
}

/**
 * The when covers every mode with no else branch, so a new AppAppearanceMode entry will not
 * compile until it has an icon.
 */
internal fun appearanceIcon(mode: AppAppearanceMode): ImageVector = when (mode) {
    AppAppearanceMode.System -> Icons.Filled.PhoneAndroid
    AppAppearanceMode.Light -> Icons.Filled.LightMode
    AppAppearanceMode.Dark -> Icons.Filled.DarkMode
}

// The scaffold and grid shared by the option screens: one column on compact width, two beyond.
@Composable
private fun ProfileSettingsScreenFrame(
    title: String,
    onBack: () -> Unit,
    content: LazyGridScope.() -> Unit,
) {
    // The grid is capped at 860dp wide and uses one column on compact width and two otherwise.
    ProfileScaffold(title = title, onBack = onBack) { modifier ->
        YypAdaptiveBox(modifier) { info ->
            ProfileSettingsAdaptiveGrid(
                modifier = Modifier.fillMaxSize(),
                info = info,
                contentMaxWidth = 860.dp,
                columns = if (info.isCompactWidth) 1 else 2,
                content = content,
            )
        }
    }
}

/** A lazy grid centred within [contentMaxWidth], with the page's horizontal padding. */
@Composable
internal fun ProfileSettingsAdaptiveGrid(
    modifier: Modifier,
    info: YypWindowAdaptiveInfo,
    contentMaxWidth: Dp,
    columns: Int,
    content: LazyGridScope.() -> Unit,
) {
    // TopCenter alignment keeps the capped grid centred horizontally when the window is wider than
    // 860dp.
    Box(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        // coerceAtLeast(1) turns zero or negative column counts into one, because GridCells.Fixed
        // needs a positive count; columns = 0 gives a single column.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns.coerceAtLeast(1)),
            modifier = Modifier.widthIn(max = contentMaxWidth).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = info.pageHorizontalPadding, vertical = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/**
 * A selectable option: an artwork band of [artworkHeight] with the icon (or the title's first
 * character), then the title, an optional badge, the description and the selected mark.
 */
@Composable
internal fun ProfileSettingsOptionCard(
    title: String,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    badge: String = "",
    artworkHeight: Dp = 112.dp,
) {
    // Role.RadioButton makes accessibility services announce the card as one choice in a group. A
    // selected card gets a 2dp brand border, any other card a 1dp divider border.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        shape = profileCardShape,
        color = profileCardContainer,
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) AppColors.brand else profileDividerColor),
    ) {
        Column {
            Box(
                modifier = Modifier.fillMaxWidth().height(artworkHeight),
                contentAlignment = Alignment.Center,
            ) {
                // The empty Surface is drawn first, filling the band with brandWash behind the
                // icon or letter.
                Surface(modifier = Modifier.fillMaxSize(), color = AppColors.brandWash) {}
                if (icon != null) {
                    Icon(icon, contentDescription = null, tint = AppColors.brand, modifier = Modifier.size(44.dp))
                } else {
                    // take(1) takes a single UTF-16 char, so an empty title gives an empty text.
                    Text(
                        title.take(1),
                        color = AppColors.brand,
                        style = MaterialTheme.typography.headlineLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Row(
                modifier = Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the text column fill the row, which keeps the check mark pinned
                // to the end.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                        if (badge.isNotBlank()) {
                            // The 999dp corner radius is larger than any badge is tall, so the
                            // badge is drawn as a pill.
                            Surface(shape = RoundedCornerShape(999.dp), color = AppColors.brandWash) {
                                Text(
                                    badge,
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                    color = AppColors.brand,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                    if (description.isNotBlank()) {
                        Text(description, color = profileMutedText, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The check mark has no content description; selection is exposed through the
                // selectable semantics on the card.
                if (selected) {
                    Icon(
                        Icons.Filled.CheckCircle,
                        contentDescription = null,
                        tint = AppColors.brand,
                        modifier = Modifier.size(26.dp),
                    )
                }
            }
        }
    }
}

/**
 * A small muted group heading with 4dp padding on every side.
 */
@Composable
internal fun ProfileSettingsHeading(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
        color = profileMutedText,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * A card with a semi-bold title followed by the caller's content in the same column.
 */
@Composable
internal fun ProfileSettingsSectionCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    ProfileCard(modifier = Modifier.fillMaxWidth()) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

/** A muted note in a card, as used between the language settings' option groups. */
@Composable
internal fun ProfileInfoCard(text: String) {
    ProfileCard(modifier = Modifier.fillMaxWidth()) {
        Text(text, color = profileMutedText, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A primary-coloured label whose 8dp top padding separates it from the group above.
 */
@Composable
internal fun ProfileSectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 4.dp, top = 8.dp),
        color = AppColors.primaryText,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
    )
}
