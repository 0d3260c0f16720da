/*
 * Renders a bucket listing for a CratBucketKind, with extra sorting controls when the kind is
 * Char. CratBucketScreen gets a view model keyed by kind and asks it to load whenever the
 * session's openid or the kind changes. It then passes the model's result, loading flag and error
 * text down to CratBucketSummary and CratBucketContent. The sort value is held as local state
 * seeded from CratPlaybackSettingsStore. CratSortButton taps travel up through onSortChange to the
 * screen, which updates that state and saves it. CratBucketContent picks one of four views
 * (loading, error, empty or grid) from those inputs.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypReadableWidth

/**
 * Displays the crat bucket screens interface for the learning area.
 */
@Composable
fun CratBucketScreen(
    kind: CratBucketKind,
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireVip: () -> Unit,
    service: CratService = remember { CratService() }
) {
    // The retry action runs in this scope, so a pending reload is tied to this screen's time in
    // composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on context, so the store is rebuilt only if the Context instance changes.
    val playbackStore = remember(context) { CratPlaybackSettingsStore(context) }
    // The key includes kind.name, so each kind gets its own view model in the owner, and switching
    // kinds never shows the other kind's cached result.
    val model: CratBucketViewModel = viewModel(key = "crat-bucket:${kind.name}")
    // These values are read from the model during composition and passed down as plain parameters;
    // the children never touch the model.
    val result = model.result
    val loading = model.loading
    val errorMessage = model.errorMessage
    // remember has no keys, so the stored sort is read only on first composition. Later changes
    // come only through onSortChange below, which sets this state and saves it.
    var charSort by remember { mutableStateOf(playbackStore.loadCharSort()) }
    // Any kind other than Char falls to the second title string.
    val title = AppStrings.get(if (kind == CratBucketKind.Char) R.string.learning_crat_bucket_screens_09896352 else R.string.learning_crat_bucket_screens_fc2492da)

    // Runs again when the user's openid changes (including to or from null on sign-out or sign-in)
    // or when the kind changes. Whether a fetch actually happens is left to loadIfNeeded.
    LaunchedEffect(session?.openid, kind) {
        model.loadIfNeeded(kind, session, service)
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The navigation slot shows a bold text label rather than an icon.
                        Text(AppStrings.get(R.string.learning_crat_bucket_screens_987295267), color = cratPrimaryText, fontWeight = FontWeight.Bold)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = cratPageBackground)
            )
        },
        containerColor = cratPageBackground,
        contentWindowInsets = WindowInsets(0.dp)
    ) { innerPadding ->
        YypAdaptiveBox(
            modifier = Modifier
                .fillMaxSize()
                .background(cratPageBackground)
                .padding(innerPadding)
        ) { adaptive ->
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .yypReadableWidth(
                        adaptive,
                        mediumMaxWidth = 1040.dp,
                        expandedMaxWidth = 1040.dp,
                        largeMaxWidth = 1040.dp,
                        extraLargeMaxWidth = 1040.dp
                    )
                    .fillMaxSize()
                    .padding(horizontal = adaptive.pageHorizontalPadding),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Together with the 14dp spacedBy, this gives a 16dp gap above the summary.
                Spacer(Modifier.height(2.dp))
                // Sort changes both update charSort, which recomposes the summary and grid, and
                // persist the value, so the choice survives the next visit.
                CratBucketSummary(
                    kind = kind,
                    total = result.total,
                    sort = charSort,
                    onSortChange = {
                        charSort = it
                        playbackStore.saveCharSort(it)
                    }
                )
                // weight(1f) gives the content all height left under the summary, so the grid
                // scrolls inside it rather than pushing the page.
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    CratBucketContent(
                        isLoading = loading,
                        errorMessage = errorMessage,
                        items = result.items,
                        access = result.access,
                        kind = kind,
                        sort = charSort,
                        columns = adaptive.adaptiveGridColumns(
                            compactColumns = 2,
                            mediumColumns = 4,
                            expandedColumns = 5,
                            largeColumns = 5,
                            extraLargeColumns = 5
                        ),
                        onRetry = {
                            scope.launch {
                                // The value returned by CratBucketReload is invoked with this
                                // launched coroutine's scope as its argument.
                                CratBucketReload(model, kind, session, service)(this)
                            }
                        },
                        onRequireVip = onRequireVip,
                        onOpenProductPath = onOpenProductPath,
                    )
                }
            }
        }
    }
}

/**
 * Handles crat bucket summary for the learning area.
 */
@Composable
private fun CratBucketSummary(
    kind: CratBucketKind,
    total: Int,
    sort: String,
    onSortChange: (String) -> Unit
) {
    // The sort segment and the sort hint appear only for the Char kind; other kinds show just the
    // heading and count.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = cratPanelShape,
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = AppStrings.get(if (kind == CratBucketKind.Char) R.string.learning_crat_bucket_screens_5410f47d else R.string.learning_crat_bucket_screens_097da46c),
                color = cratBrandText,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            if (kind == CratBucketKind.Char) {
                CratSortSegment(
                    sort = sort,
                    onSortChange = onSortChange
                )
            }
            Text(
                text = if (kind == CratBucketKind.Char) AppStrings.get(R.string.learning_crat_bucket_screens_d44cb5ad, total) else AppStrings.get(R.string.learning_crat_bucket_screens_4da1386a, total),
                color = cratMutedText,
                style = MaterialTheme.typography.bodyMedium
            )
            if (kind == CratBucketKind.Char) {
                Text(
                    text = if (sort == "pdf") AppStrings.get(R.string.learning_crat_bucket_screens_af900c3a) else AppStrings.get(R.string.learning_crat_bucket_screens_b0ae3ff8),
                    color = cratMutedText,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Handles crat sort segment for the learning area.
 */
@Composable
private fun CratSortSegment(sort: String, onSortChange: (String) -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        shape = cratPanelShape,
        color = cratSecondaryWash
    ) {
        // selectableGroup marks the row as one group for accessibility, so the two selectable
        // buttons below are announced as a set of radio options.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(3.dp)
                .selectableGroup()
        ) {
            // The strings "pdf" and "common" are the values saved by the screen and compared in
            // CratBucketSummary, so renaming one here means changing those checks too.
            CratSortButton(
                label = AppStrings.get(R.string.learning_crat_bucket_screens_5c0aada7),
                value = "pdf",
                sort = sort,
                onSortChange = onSortChange
            )
            Spacer(Modifier.width(4.dp))
            CratSortButton(
                label = AppStrings.get(R.string.learning_crat_bucket_screens_fe11e9a9),
                value = "common",
                sort = sort,
                onSortChange = onSortChange
            )
        }
    }
}

/**
 * Handles crat sort button for the learning area.
 */
@Composable
private fun RowScope.CratSortButton(
    label: String,
    value: String,
    sort: String,
    onSortChange: (String) -> Unit
) {
    // If sort matches neither button's value, both render unselected.
    val selected = sort == value
    Surface(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = { onSortChange(value) }
            ),
        shape = RoundedCornerShape(7.dp),
        color = if (selected) cratSurface else Color.Transparent,
        border = if (selected) BorderStroke(1.dp, cratPanelBorder) else null
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
            Text(
                text = label,
                color = if (selected) cratBrandText else cratMutedText,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}

/**
 * Handles crat bucket content for the learning area.
 */
@Composable
private fun CratBucketContent(
    isLoading: Boolean,
    errorMessage: String,
    items: List<CratBucketItem>,
    access: CratAccessPolicy,
    kind: CratBucketKind,
    sort: String,
    columns: Int,
    onRetry: () -> Unit,
    onRequireVip: () -> Unit,
    onOpenProductPath: (String) -> Unit,
) {
    // The inset is measured here because the Scaffold passes zero insets. For example, a 24dp
    // navigation bar gives 18 + 24 = 42dp of bottom padding.
    val bottomNavigationInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val listBottomPadding = 18.dp + bottomNavigationInset
    // Branch order matters. Loading and error views replace the grid only while items is empty, so
    // a reload with 3 items already present keeps the grid visible. Empty, not loading and no
    // error shows the empty-state panel.
    when {
        isLoading && items.isEmpty() -> AppLoadingIndicator(AppStrings.get(if (kind == CratBucketKind.Char) R.string.learning_crat_bucket_screens_837ddb9d else R.string.learning_crat_bucket_screens_3e29b047))
        errorMessage.isNotBlank() && items.isEmpty() -> CratErrorPanel(errorMessage = errorMessage, onRetry = onRetry)
        items.isEmpty() -> CratStatePanel(AppStrings.get(R.string.learning_crat_bucket_screens_41d5cef5))
        else -> {
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = listBottomPadding),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Item ids serve as lazy-grid keys and must be unique within the list, because
                // lazy layouts reject duplicate keys.
                items(items.size, key = { items[it].id }) { index ->
                    CratBucketItemContent(
                        items = items,
                        access = access,
                        onRequireVip = onRequireVip,
                        kind = kind,
                        onOpenProductPath = onOpenProductPath,
                        sort = sort
                    )(this, index)
                }
            }
        }
    }
}

/**
 * Handles crat bucket button for the learning area.
 */
@Composable
fun CratBucketButton(item: CratBucketItem, locked: Boolean, onClick: () -> Unit) {
    // The whole 76dp-tall surface is clickable and calls onClick even when locked. Whether a
    // locked tap opens content or asks for VIP is up to the caller.
    Surface(
        modifier = Modifier.height(76.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder)
    ) {
        Row(modifier = Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The label is passed into a format string rather than shown as is.
            Text(AppStrings.get(R.string.learning_crat_bucket_screens_7b110333, item.label), color = cratBrandText, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // The lock icon and its 6dp spacer are added only for locked items, so unlocked labels
            // stay centred alone.
            if (locked) {
                Spacer(Modifier.width(6.dp))
                Icon(Icons.Filled.Lock, contentDescription = AppStrings.get(R.string.learning_crat_bucket_screens_7c801934), tint = cratWarningText)
            }
        }
    }
}

/**
 * Displays the crat state panel interface for the learning area.
 */
@Composable
fun CratStatePanel(text: String) {
    // The 70dp vertical padding sets the panel's height whatever the length of the text.
    Box(Modifier.fillMaxWidth().padding(vertical = 70.dp), contentAlignment = Alignment.Center) {
        Text(text, color = cratMutedText, textAlign = TextAlign.Center)
    }
}

/**
 * Display information for crat error panel.
 */
@Composable
fun CratErrorPanel(errorMessage: String, onRetry: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = cratPanelShape,
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder)
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The message uses the theme's error color. The retry button only calls onRetry, and
            // the screen's retry launches a coroutine for the reload.
            Text(errorMessage, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
            Button(onClick = onRetry) { Text(AppStrings.get(R.string.learning_crat_bucket_screens_1009723784)) }
        }
    }
}
