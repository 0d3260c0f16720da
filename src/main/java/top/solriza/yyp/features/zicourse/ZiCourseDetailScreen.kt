/*
 * Shows one character course together with the user's plan and its days, and sends the user to the
 * learning screen at a chosen day and character. The course is kept in saveable state keyed by
 * courseId. Loading, error, plan draft, submit flag, dialog text and a retry counter live in plain
 * remembered state, which loadDetail and submitZiCoursePlan write to directly. A LaunchedEffect
 * keyed on course, user and retry counter first applies any progress handed back by the learning
 * screen, then reloads. Each day's access (completed, current or locked) comes from
 * ZiCourseProgressPolicy, using the day's start, its size and the last learned index. A non-null
 * plan draft opens the plan dialog, and clearing the draft closes it.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * A course and the user's plan: name, description, status and progress, the daily amount (5 to
 * 30, changed in a dialog), and the course split into days by that amount. Days already learned
 * and the current day open the learning screen; later days stay locked. In read-only mode (a
 * locked course looked at before it opens) the plan cannot be set and nothing is saved.
 */
@Composable
fun ZiCourseDetailScreen(
    session: AuthSession?,
    courseId: String,
    isReadonly: Boolean,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    savedStateHandle: SavedStateHandle?,
    service: ZiCourseService = remember { ZiCourseService() },
) {
    val scriptMode = rememberContentScriptMode()
    val metrics = LocalYypUiMetrics.current
    val scope = rememberCoroutineScope()
    // Saved with a custom saver and keyed by courseId. After a configuration change or a state
    // restore the last course shows at once, while opening another course starts empty.
    val detail = rememberSaveable(courseId, stateSaver = ZiCourseDetailStateSaver) {
        mutableStateOf<ZiCourseDetail?>(null)
    }
    // Starts as loading only when nothing was restored, so a restored course is not treated as a
    // first load.
    val isLoading = remember { mutableStateOf(detail.value == null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val planDraft = remember { mutableStateOf<ZiCoursePlanDraft?>(null) }
    val isSubmittingPlan = remember { mutableStateOf(false) }
    val dialogMessage = remember { mutableStateOf<String?>(null) }
    // Incrementing this counter is the only way to rerun the load effect without the course or
    // user changing. The error panel's retry increments it.
    val retryNonce = remember { mutableIntStateOf(0) }
    // The callback clears any error message whenever LearningLanguageEffect invokes it.
    LearningLanguageEffect { errorMessage.value = null }

    // Runs again whenever the screen comes back from the learning screen: the progress that screen
    // handed back shows at once, and the reload behind it keeps the page on screen.
    LaunchedEffect(courseId, session?.openid, retryNonce.intValue) {
        // The handed-back state is applied before the reload starts, so it shows while the request
        // runs. If no course is loaded yet, it is dropped, because withLearningReturnState is
        // applied only to an existing detail.
        savedStateHandle?.let { handle ->
            consumeZiCourseLearningReturnState(handle, courseId)?.let { state ->
                detail.value = detail.value?.withLearningReturnState(state)
            }
        }
        // preserveCurrentDetail is true whenever a course is on screen. Reloads after a return, or
        // retries with a course shown, therefore keep that course and stay quiet on failure.
        loadDetail(
            courseID = courseId,
            service = service,
            session = session,
            readOnly = isReadonly,
            errorMessage = errorMessage,
            isLoading = isLoading,
            detail = detail,
            planDraft = planDraft,
            preserveCurrentDetail = detail.value != null,
        )
    }

    // Order matters here. The missing-plan check comes before the lock check, so without a plan a
    // tap opens the plan dialog even on a day that would count as locked. Read-only mode skips the
    // plan check and goes straight to the lock test.
    fun openDay(course: ZiCourseDetail, group: ZiCourseDayGroup, index: Int) {
        val access = ZiCourseProgressPolicy.dayAccess(group.start, group.characters.size, course.lastLearnedIndex)
        when {
            // Without a plan there is no day size to learn by yet, so the plan comes first.
            !isReadonly && course.learnPerDay <= 0 ->
                planDraft.value = ZiCoursePlanDraft(isEdit = false, initialValue = DefaultLearnPerDay, userCourseID = "")
            // A locked day only shows a message. Otherwise the route uses day minus one as the
            // section (day 3 becomes section 2) and passes index unchanged, which is -1 from a day
            // title. It falls back to the screen's courseId when the course's own id is blank.
            access == ZiCourseDayAccess.Locked ->
                dialogMessage.showMessage(AppStrings.get(R.string.learning_zi_course_detail_day_locked))
            else -> onOpenProductPath(
                ZiCourseRoutes.learning(
                    courseID = course.courseID.ifBlank { courseId },
                    section = group.day - 1,
                    index = index,
                    readOnly = isReadonly,
                    learnPerDay = course.learnPerDay,
                )
            )
        }
    }

    // The title passes the display name through ziCourseIOSCourseName only when the name is
    // non-blank. A missing course or a blank name shows a fixed string instead.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    YypTopBarTitle(
                        detail.value?.displayName(scriptMode)?.takeIf { it.isNotBlank() }?.let(::ziCourseIOSCourseName)
                            ?: AppStrings.get(R.string.learning_zi_course_components_61bebd2b)
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsZiCourseDetailScreenKt.lambda116300373)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = ZiCourseDetailIOSBackground),
            )
        },
        containerColor = ZiCourseDetailIOSBackground,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // With no course, the list shows the loading panel while loading and the error panel
            // once loading has ended. Once a course exists it always shows, even during a
            // background reload or after a failed one.
            val course = detail.value
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(metrics.pageHorizontalPadding),
                verticalArrangement = Arrangement.spacedBy(metrics.scaled(12.dp)),
            ) {
                when {
                    course == null && isLoading.value -> item {
                        ZiCourseLoadingPanel(AppStrings.get(R.string.learning_zi_course_list_screen_34279173))
                    }
                    course == null -> item {
                        // Falls back to a fixed text when no error message is set, for example
                        // after the language callback has cleared it.
                        ZiCourseErrorPanel(
                            errorText = errorMessage.value ?: AppStrings.get(R.string.learning_zi_course_list_screen_40c61a0c),
                            onRetry = { retryNonce.intValue += 1 },
                        )
                    }
                    else -> {
                        item {
                            ZiCourseDetailHeader(
                                course = course,
                                readOnly = isReadonly,
                                onEditPlan = {
                                    planDraft.value = if (course.learnPerDay > 0) {
                                        ZiCoursePlanDraft(isEdit = true, initialValue = course.learnPerDay, userCourseID = course.userCourseID)
                                    } else {
                                        ZiCoursePlanDraft(isEdit = false, initialValue = DefaultLearnPerDay, userCourseID = "")
                                    }
                                },
                            )
                        }
                        // Days are built from the characters in the current script mode and the
                        // plan's daily amount. Items are keyed by day number, so day numbers must
                        // be unique within the list.
                        items(
                            buildZiCourseDayGroups(course.displayCharacters(scriptMode), course.learnPerDay),
                            key = { group -> group.day },
                        ) { group ->
                            ZiCourseDayCard(
                                group = group,
                                lastLearnedIndex = course.lastLearnedIndex,
                                onOpen = { index -> openDay(course, group, index) },
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog draws only when a course is loaded, the screen is not read-only and the session
    // is non-null. Setting a draft while any of these is missing shows nothing.
    planDraft.value?.let { draft ->
        val course = detail.value
        if (course != null && !isReadonly && session != null) {
            ZiCoursePlanDialog(
                draft = draft,
                isSubmitting = isSubmittingPlan.value,
                onDismiss = { planDraft.value = null },
                onConfirm = { learnPerDay ->
                    scope.launch {
                        // Runs in the screen's scope so the submit keeps going after the click
                        // handler returns. It receives the state holders to write into instead of
                        // returning a result.
                        submitZiCoursePlan(
                            draft = draft,
                            service = service,
                            session = session,
                            learnPerDay = learnPerDay,
                            courseDetail = course,
                            isSubmittingPlan = isSubmittingPlan,
                            dialogMessage = dialogMessage,
                            courseID = courseId,
                            planDraft = planDraft,
                            readOnly = isReadonly,
                            errorMessage = errorMessage,
                            isLoading = isLoading,
                            detail = detail,
                        )
                    }
                },
            )
        }
    }

    // Dismissing clears the text, which removes the dialog.
    dialogMessage.value?.let { message ->
        ZiCourseMessageDialog(message = message, onDismiss = { dialogMessage.value = null })
    }
}

/**
 * The starting amount for a new plan. It lies within the dialog's range of 5 to 30.
 */
private const val DefaultLearnPerDay = 10

/**
 * Loads the course into [detail]. A reload behind a course already shown keeps it and stays quiet
 * on failure; a first load shows the loading panel and, on failure, the error. A course the user
 * has no plan for yet opens the plan dialog, except in read-only mode.
 */
internal suspend fun loadDetail(
    courseID: String,
    service: ZiCourseService,
    session: AuthSession?,
    readOnly: Boolean,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    detail: MutableState<ZiCourseDetail?>,
    planDraft: MutableState<ZiCoursePlanDraft?>,
    preserveCurrentDetail: Boolean,
) {
    // Both conditions are needed: a request to preserve with nothing loaded still behaves as a
    // first load, with the loading panel and a visible error.
    val keepShown = preserveCurrentDetail && detail.value != null
    if (!keepShown) isLoading.value = true
    // Cleared before the request so an old error never shows beside newly loaded data.
    errorMessage.value = null
    try {
        val loaded = service.fetchCourseDetail(session, courseID)
        detail.value = loaded
        // Read-only mode never opens the plan dialog, even for a course with no plan.
        if (!readOnly && loaded.learnPerDay <= 0) {
            planDraft.value = ZiCoursePlanDraft(isEdit = false, initialValue = DefaultLearnPerDay, userCourseID = "")
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // On a background reload a failure is silent and the shown course stays as it was.
        if (!keepShown) {
            errorMessage.value = error.message ?: AppStrings.get(R.string.learning_zi_course_list_screen_40c61a0c)
        }
    } finally {
        // Runs on success, failure and cancellation alike, so the loading flag never stays set.
        isLoading.value = false
    }
}

/**
 * Setting a message is what makes ZiCourseMessageDialog appear, and clearing it hides the dialog.
 */
internal fun MutableState<String?>.showMessage(message: String) {
    value = message
}

@Composable
private fun ZiCourseDetailHeader(
    course: ZiCourseDetail,
    readOnly: Boolean,
    onEditPlan: () -> Unit,
) {
    val scriptMode = rememberContentScriptMode()
    val total = course.characters.size
    // The last learned index is zero-based, and the count is clamped to the course size. For
    // example, index 4 of 10 characters gives 5 of 10, index -1 gives 0, and an index past the end
    // gives the total.
    val learned = (course.lastLearnedIndex + 1).coerceIn(0, total)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = ZiCourseSurface,
        border = BorderStroke(1.dp, ZiCourseDetailIOSBorder.copy(alpha = 0.5f)),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                course.displayDescription(scriptMode),
                color = ZiCourseDetailIOSSecondaryText,
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    statusText(course),
                    modifier = Modifier.weight(1f),
                    color = statusColor(course, readOnly),
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    AppStrings.get(R.string.learning_zi_course_detail_progress, learned, total),
                    color = ZiCourseDetailIOSSecondaryText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // An empty course would divide by zero, so it shows an empty bar instead.
            LinearProgressIndicator(
                progress = { if (total == 0) 0f else learned.toFloat() / total },
                modifier = Modifier.fillMaxWidth(),
                color = if (course.learningStatus == ZiCourseStatusCompleted) ZiCourseDetailIOSSuccess else ZiCourseDetailIOSBlue,
                trackColor = ZiCourseDetailIOSProgressTrack,
            )
            // Read-only mode shows a note instead of any plan control. With a plan, the amount and
            // an edit button show; without one, a full-width button opens the new-plan dialog.
            if (readOnly) {
                Text(
                    AppStrings.get(R.string.learning_zi_course_detail_readonly),
                    color = ZiCourseDetailIOSSecondaryText,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (course.learnPerDay > 0) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        AppStrings.get(R.string.learning_zi_course_detail_plan, course.learnPerDay),
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.Medium,
                    )
                    OutlinedButton(onClick = onEditPlan) {
                        Text(AppStrings.get(R.string.learning_zi_course_detail_edit_plan))
                    }
                }
            } else {
                Button(onClick = onEditPlan, modifier = Modifier.fillMaxWidth()) {
                    Text(AppStrings.get(R.string.learning_zi_course_models_77206140))
                }
            }
        }
    }
}

/**
 * One day: its number and characters. Learned characters are greyed on the passed fill; a locked
 * day is dimmed. A tap on the day's title opens it where the learning left off (-1 lets the learning
 * screen choose), a tap on a character at that one.
 */
@Composable
private fun ZiCourseDayCard(
    group: ZiCourseDayGroup,
    lastLearnedIndex: Int,
    onOpen: (Int) -> Unit,
) {
    // Access is computed from the same inputs that openDay uses, so the card's look and the
    // outcome of a tap agree.
    val access = ZiCourseProgressPolicy.dayAccess(group.start, group.characters.size, lastLearnedIndex)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (access == ZiCourseDayAccess.Completed) ZiCourseDetailIOSPassedFill else ZiCourseSurface,
        border = BorderStroke(
            1.dp,
            when (access) {
                ZiCourseDayAccess.Completed -> ZiCourseDetailIOSPassedBorder
                ZiCourseDayAccess.Current -> ZiCourseDetailIOSBlue
                ZiCourseDayAccess.Locked -> ZiCourseDetailIOSTileBorder
            },
        ),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // -1 leaves the position to the learning screen. A locked day's title is still
            // clickable; openDay answers the tap with the locked message.
            Text(
                AppStrings.get(R.string.learning_zi_course_detail_day, group.day),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(-1) },
                color = if (access == ZiCourseDayAccess.Locked) ZiCourseDetailIOSDisabledText else ZiCourseDetailIOSBlue,
                fontWeight = FontWeight.Bold,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                group.characters.forEachIndexed { offset, character ->
                    val index = group.start + offset
                    // A character's learned state uses its overall index. For example, start 10
                    // and offset 2 give index 12, which counts as learned once lastLearnedIndex is
                    // 12 or more. The learned colour takes precedence over the locked dimming.
                    val learned = index <= lastLearnedIndex
                    Surface(
                        modifier = Modifier
                            .size(44.dp)
                            .clickable { onOpen(index) },
                        shape = RoundedCornerShape(8.dp),
                        color = ZiCourseDetailIOSTileFill,
                        border = BorderStroke(1.dp, ZiCourseDetailIOSTileBorder),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                character,
                                fontSize = 22.sp,
                                textAlign = TextAlign.Center,
                                color = when {
                                    learned -> ZiCourseDetailIOSCompletedCharacter
                                    access == ZiCourseDayAccess.Locked -> ZiCourseDetailIOSDisabledText
                                    else -> MaterialTheme.colorScheme.onSurface
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** The daily amount, stepped by 5 between 5 and 30. */
@Composable
private fun ZiCoursePlanDialog(
    draft: ZiCoursePlanDraft,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    // Keyed on the draft, so a new draft resets the shown value. The draft's initial value is
    // normalized before it is shown.
    val value = remember(draft) { mutableIntStateOf(normalizeZiCourseLearnPerDay(draft.initialValue)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsZiCourseDetailScreenKt.lambdaMinus460317222,
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each step goes through the normalizer. Minus is disabled at 5 or below and plus
                // at 30 or above, so taps cannot push the value past either end.
                IconButton(
                    onClick = { value.intValue = normalizeZiCourseLearnPerDay(value.intValue - 5) },
                    enabled = value.intValue > 5,
                    content = ComposableSingletonsZiCourseDetailScreenKt.lambda1662519571,
                )
                Text(
                    value.intValue.toString(),
                    modifier = Modifier.widthIn(min = 64.dp),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                IconButton(
                    onClick = { value.intValue = normalizeZiCourseLearnPerDay(value.intValue + 5) },
                    enabled = value.intValue < 30,
                    content = ComposableSingletonsZiCourseDetailScreenKt.lambda236287498,
                )
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(value.intValue) }, enabled = !isSubmitting) {
                // The enclosing confirm button sends the shown value and is disabled while
                // isSubmitting is set, so one plan cannot be sent twice at once.
                Text(AppStrings.get(R.string.learning_crat_learning_components_cb63c62e))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsZiCourseDetailScreenKt.lambda1870629014)
        },
    )
}
