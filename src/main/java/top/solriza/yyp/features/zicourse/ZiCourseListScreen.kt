/*
 * Shows the course list for the current session: a grid on wide screens and a grouped, scrolling
 * list on narrow ones. A LaunchedEffect fetches through ZiCourseService, then stores the items and
 * the guest flag in remembered state; the retry action restarts that fetch. Taps go through
 * openCourse, which either opens the detail route or first asks for confirmation on a locked
 * course. Both the grid card and the list row draw the same content block, which formats the name
 * with ziCourseIOSCourseName and picks the pill's colour, icon and label from the item's state.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * All screen state lives in remembered locals here. The default service is wrapped in remember, so
 * recompositions reuse one instance. The screen navigates only by handing path strings to
 * onOpenProductPath, plus onBack from the top bar icon.
 */
@Composable
fun ZiCourseListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: ZiCourseService = remember { ZiCourseService() }
) {
    val metrics = LocalYypUiMetrics.current
    // Starts empty. The panels below treat an empty list as loading, error or nothing-to-show,
    // depending on the flags. A reload that finds items already present keeps showing them,
    // because every panel needs items to be empty.
    var items by remember { mutableStateOf<List<ZiCourseItem>>(emptyList()) }
    var isGuest by remember { mutableStateOf(false) }
    // Starts true, so the first frame shows the loading panel rather than the empty-state panel
    // before the fetch has begun.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf("") }
    // The lambda given to LearningLanguageEffect only clears errorMessage; it does not start a new
    // fetch.
    LearningLanguageEffect { errorMessage = "" }
    // The error panel's retry callback increments this. Because it is a LaunchedEffect key, each
    // change cancels any running fetch and starts a new one.
    var retryNonce by remember { mutableIntStateOf(0) }
    // Non-null exactly while the locked-course dialog is shown. openCourse sets it, and every
    // dialog action clears it.
    var lockedCourse by remember { mutableStateOf<ZiCourseItem?>(null) }

    // Keyed on the openid rather than on the session object, so the fetch reruns only when the
    // openid or retryNonce changes. For example, going from a null session to one with an openid
    // restarts it.
    LaunchedEffect(session?.openid, retryNonce) {
        isLoading = true
        // Only the error is reset here; items stay as they are, so a refresh does not blank a list
        // that is already showing.
        errorMessage = ""
        try {
            val result = service.fetchCourseList(session)
            items = result.items
            isGuest = result.isGuest
        } catch (error: Exception) {
            // Rethrown so that a run cancelled by a key change or by leaving composition ends as a
            // cancellation. Otherwise it would be shown to the user as an error message.
            if (error is CancellationException) throw error
            // An exception with a null message falls back to a localized string, so the error
            // panel always gets text that is not blank.
            errorMessage = error.message ?: AppStrings.get(R.string.learning_zi_course_list_screen_40c61a0c)
        } finally {
            // A cancelled run leaves isLoading alone. This way it cannot clear the flag that the
            // newer run, started by the key change, has already set to true.
            if (isActive) isLoading = false
        }
    }

    // Locked courses ask for confirmation first when a valid session exists.
    fun openCourse(item: ZiCourseItem) {
        // The dialog appears only when the item is locked and the session is present and valid. A
        // locked item with a null session goes straight to the detail route, exactly like an
        // unlocked one.
        if (item.lock && session != null && session.isValid) {
            lockedCourse = item
            return
        }
        // This is the plain detail route, without the second argument that the dialog's confirm
        // button passes.
        onOpenProductPath(ZiCourseRoutes.detail(item.uuid))
    }

    // The dialog is composed outside the Scaffold, whenever lockedCourse is set. Confirm clears
    // the state before navigating to the detail route with true as its second argument; dismiss
    // and the cancel button only clear it.
    lockedCourse?.let { locked ->
        AlertDialog(
            onDismissRequest = { lockedCourse = null },
            title = {
                Text(
                    AppStrings.get(R.string.learning_zi_course_list_screen_a9d56909)
                )
            },
            text = {
                Text(
                    AppStrings.get(R.string.learning_zi_course_list_screen_b778fb04)
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        lockedCourse = null
                        onOpenProductPath(ZiCourseRoutes.detail(locked.uuid, true))
                    }
                ) {
                    Text(
                        AppStrings.get(R.string.learning_zi_course_list_screen_80208c79)
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { lockedCourse = null }) {
                    Text(
                        AppStrings.get(R.string.learning_zi_course_list_screen_3e8e6e9e)
                    )
                }
            }
        )
    }
    // The top bar and the container share the grouped background colour, so the bar blends into
    // the page instead of showing as a separate strip.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = AppStrings.get(R.string.learning_zi_course_list_screen_e57de16b)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = ziCourseIOSGroupedBackground)
            )
        },
        containerColor = ziCourseIOSGroupedBackground
    ) { innerPadding ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(ziCourseIOSGroupedBackground)
                .padding(innerPadding),
            contentAlignment = Alignment.TopCenter
        ) {
            // Read here, in the box's scope: the Column below hides the box's maxWidth.
            val gridColumns = if (maxWidth >= 900.dp) 3 else 2
            // Wide layouts use a lazy grid with weight(1f) and no verticalScroll, because a lazy
            // grid inside a vertically scrolling parent gets unbounded height and fails. Narrow
            // layouts scroll a plain Column instead. widthIn comes before fillMaxSize so the cap
            // holds, and the box's TopCenter alignment centres the capped column.
            if (maxWidth >= 600.dp) {
                Column(
                    modifier = Modifier
                        .widthIn(max = 1040.dp)
                        .fillMaxSize()
                        .padding(horizontal = 18.dp)
                        .padding(top = 18.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Order matters here: loading beats error, and error beats the empty state.
                    // All three require items to be empty, so a failed refresh that still has old
                    // items keeps the list and shows no error.
                    when {
                        isLoading && items.isEmpty() -> ZiCourseLoadingPanel(
                            AppStrings.get(R.string.learning_zi_course_list_screen_34279173)
                        )
                        // Retry only bumps retryNonce; the LaunchedEffect above does the actual
                        // refetch.
                        errorMessage.isNotBlank() && items.isEmpty() -> ZiCourseErrorPanel(errorMessage) { retryNonce += 1 }
                        items.isEmpty() -> ZiCourseStatePanel(AppStrings.get(R.string.learning_zi_course_list_screen_b5277da1))
                        else -> {
                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(
                                    AppStrings.get(R.string.learning_zi_course_list_screen_da17e605),
                                    color = AppColors.primaryText,
                                    fontSize = yypScaledText(18.sp),
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = yypScaledText(24.sp)
                                )
                                if (isGuest) {
                                    Text(
                                        AppStrings.get(R.string.learning_zi_course_list_screen_5a61cb85),
                                        color = ziCourseIOSSecondaryText,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }

                            // Uses gridColumns from the box scope: 3 columns from 900dp up,
                            // otherwise 2. A 700dp width, for example, gets 2 columns.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(gridColumns),
                                modifier = Modifier.weight(1f).fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Keying by uuid keeps each cell's identity across reloads. Lazy
                                // layouts require keys to be unique, so two items with the same
                                // uuid would fail here.
                                items(items, key = { item -> item.uuid }) { item ->
                                    ZiCourseIOSCourseCard(item = item, onClick = { openCourse(item) })
                                }
                                // The guest card is added as one more grid item with no span. It
                                // fills a single column cell after the last course, not a full
                                // row.
                                if (isGuest) {
                                    item {
                                        ZiCourseGuestCard(onOpenProfile = { onOpenProductPath("/profile") })
                                    }
                                }
                            }
                        }
                    }
                }
            } else Column(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        horizontal = if (metrics.isNarrowViewport) metrics.pageHorizontalPadding else 18.dp
                    )
                    .padding(top = metrics.scaled(18.dp), bottom = metrics.scaled(24.dp)),
                verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))
            ) {
                // The narrow branch keeps the same state ordering as the wide branch, but its
                // spacing and padding come from the scaled metrics instead of fixed dp values.
                when {
                    isLoading && items.isEmpty() -> ZiCourseLoadingPanel(
                        AppStrings.get(R.string.learning_zi_course_list_screen_34279173)
                    )
                    errorMessage.isNotBlank() && items.isEmpty() -> ZiCourseErrorPanel(errorMessage) { retryNonce += 1 }
                    items.isEmpty() -> ZiCourseStatePanel(AppStrings.get(R.string.learning_zi_course_list_screen_b5277da1))
                    else -> {
                        Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(6.dp))) {
                            // This header reads a different string resource from the wide layout's
                            // header. It uses the secondary text style, indented to match the row
                            // padding.
                            Text(
                                AppStrings.get(R.string.learning_crat_char_learning_screen_5db5dc5a),
                                modifier = Modifier.padding(
                                    start = if (metrics.isNarrowViewport) {
                                        metrics.panelContentPadding
                                    } else {
                                        22.dp
                                    }
                                ),
                                color = ziCourseIOSSecondaryText,
                                fontSize = metrics.scaledText(15.sp),
                                fontWeight = FontWeight.Medium,
                                lineHeight = metrics.scaledText(20.sp)
                            )
                            // Passing openCourse as a function reference means list taps follow
                            // the same locked-course rule as the grid taps.
                            ZiCourseIOSCourseList(items = items, onOpenCourse = ::openCourse)
                            if (isGuest) {
                                Text(
                                    AppStrings.get(R.string.learning_zi_course_list_screen_5a61cb85),
                                    modifier = Modifier.padding(
                                        horizontal = if (metrics.isNarrowViewport) {
                                            metrics.panelContentPadding
                                        } else {
                                            22.dp
                                        }
                                    ),
                                    color = ziCourseIOSSecondaryText,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // In the narrow layout, the guest card sits after the list inside
                                // the scrolling column, below the guest notice text.
                                ZiCourseGuestCard(onOpenProfile = { onOpenProductPath("/profile") })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws all rows inside one rounded surface. A divider goes only between rows, so n items give n −
 * 1 dividers, and an empty list draws just the empty surface.
 */
@Composable
private fun ZiCourseIOSCourseList(
    items: List<ZiCourseItem>,
    onOpenCourse: (ZiCourseItem) -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(metrics.scaled(16.dp)),
        color = ZiCourseSurface
    ) {
        Column {
            items.forEachIndexed { index, item ->
                ZiCourseIOSCourseRow(item = item, onClick = { onOpenCourse(item) })
                if (index < items.lastIndex) {
                    // The divider's start inset uses the same value as the row's horizontal
                    // padding, so each separator lines up with the text rather than the surface
                    // edge.
                    HorizontalDivider(
                        modifier = Modifier.padding(
                            start = if (metrics.isNarrowViewport) {
                                metrics.panelContentPadding
                            } else {
                                22.dp
                            }
                        ),
                        thickness = 1.dp,
                        color = ziCourseIOSSeparator
                    )
                }
            }
        }
    }
}

/**
 * The horizontal padding here has to match the divider inset in ZiCourseIOSCourseList, or the
 * separators will no longer align with the row text.
 */
@Composable
private fun ZiCourseIOSCourseRow(
    item: ZiCourseItem,
    onClick: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    val horizontal = if (metrics.isNarrowViewport) {
        metrics.panelContentPadding
    } else {
        22.dp
    }
    // clickable comes before padding, so the whole row, padding included, responds to taps. The
    // minimum height keeps short rows at a scaled 72dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = metrics.scaled(72.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = horizontal, vertical = metrics.scaled(12.dp)),
        horizontalArrangement = Arrangement.spacedBy(metrics.contentSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ZiCourseIOSCourseContent(item)
    }
}

/**
 * The grid card uses fixed dp sizes instead of metrics scaling. Its border is the separator colour
 * at 35% alpha.
 */
@Composable
private fun ZiCourseIOSCourseCard(item: ZiCourseItem, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 104.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = ZiCourseSurface,
        border = BorderStroke(1.dp, ziCourseIOSSeparator.copy(alpha = 0.35f))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ZiCourseIOSCourseContent(item = item)
        }
    }
}

/**
 * The RowScope receiver provides weight(1f). The text column takes the remaining width, and the
 * pill keeps its own size at the end of the row.
 */
@Composable
private fun RowScope.ZiCourseIOSCourseContent(item: ZiCourseItem) {
    val metrics = LocalYypUiMetrics.current
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(metrics.scaled(4.dp))
    ) {
        Text(
            text = ziCourseIOSCourseName(
                name = item.name.ifBlank {
                    AppStrings.get(R.string.learning_zi_course_list_screen_78962e4f)
                },
                compact = metrics.isNarrowViewport
            ),
            color = AppColors.primaryText,
            fontSize = metrics.scaledText(19.sp),
            fontWeight = FontWeight.Bold,
            lineHeight = metrics.scaledText(23.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The description line is left out entirely when blank, instead of taking up an empty
        // two-line slot.
        if (item.desc.isNotBlank()) {
            Text(
                item.desc,
                color = ziCourseIOSSecondaryText,
                fontSize = metrics.scaledText(15.sp),
                lineHeight = metrics.scaledText(20.sp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
    // The 999dp corner radius gives fully rounded ends at any pill height. Only the lock flag
    // chooses between the grey and brand colours.
    Surface(
        color = if (item.lock) ziCourseIOSLockedButton else ziCourseIOSBlue,
        shape = RoundedCornerShape(999.dp)
    ) {
        Row(
            modifier = Modifier
                .height(metrics.scaled(30.dp))
                .padding(horizontal = if (metrics.isNarrowViewport) 8.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(6.dp))
        ) {
            // Lock is checked before completion. A course that is locked and also completed shows
            // the lock icon, matching the grey colour chosen above.
            val icon = when {
                item.lock -> Icons.Filled.Lock
                item.isCompleted() -> Icons.Filled.Check
                else -> Icons.Filled.PlayArrow
            }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(metrics.scaled(if (item.lock) 17.dp else 18.dp)),
                tint = Color.White
            )
            Text(
                item.getActionLabel(),
                color = Color.White,
                fontSize = metrics.scaledText(15.sp),
                fontWeight = FontWeight.SemiBold,
                lineHeight = metrics.scaledText(18.sp),
                maxLines = 1
            )
        }
    }
}

// Normalizes number ranges to " ~ "; compact layouts shorten them to an en dash.
private fun ziCourseIOSCourseName(name: String, compact: Boolean): String {
    // Matches "~" or the full-width "～" with any surrounding spaces, but only between two digits,
    // because the lookarounds keep the digits themselves. For example, "1～500" becomes "1 ~ 500",
    // while "a~b" stays unchanged.
    val normalized = name.replace(Regex("""(?<=\d)\s*[~～]\s*(?=\d)"""), " ~ ")
    // Compact mode applies only to names that contain " ~ ". For example, "1～500常用字" becomes "1 ~
    // 500常用字", drops that literal suffix, and ends up as "1–500". With compact off, it stays "1 ~
    // 500常用字".
    return if (compact && normalized.contains(" ~ ")) {
        normalized.removeSuffix("常用字").replace(" ~ ", "–")
    } else {
        normalized
    }
}
/**
 * This card only shows text and a button. Navigation to the profile path is left to the caller's
 * onOpenProfile.
 */
@Composable
private fun ZiCourseGuestCard(onOpenProfile: () -> Unit) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(metrics.scaled(10.dp)),
        color = ZiCourseWarningWash,
        border = BorderStroke(1.dp, ZiCourseWarningBorder)
    ) {
        Column(
            modifier = Modifier.padding(metrics.scaled(16.dp)),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))
        ) {
            Text(text = AppStrings.get(R.string.learning_zi_course_list_screen_61290dd3), color = ZiCourseMutedText)
            Button(onClick = onOpenProfile) { Text(AppStrings.get(R.string.learning_zi_course_list_screen_5ece382e)) }
        }
    }
}

private val ziCourseIOSGroupedBackground: Color
    @Composable get() = AppColors.groupedBackground
private val ziCourseIOSSeparator: Color
    @Composable get() = AppColors.separator
private val ziCourseIOSSecondaryText: Color
    @Composable get() = AppColors.secondaryText
private val ziCourseIOSLockedButton: Color
    /**
     * The locked pill colour goes through AppColors.dynamic, which takes separate light and dark
     * values. The other getters reuse shared AppColors entries directly.
     */
    @Composable get() = AppColors.dynamic(light = Color(0xFFC7C7CC), dark = Color(0xFF3A4352))
private val ziCourseIOSBlue: Color
    @Composable get() = AppColors.brand
