/*
 * Shows one day's slides of a character course and keeps all screen state in remembered holders,
 * which the top-level helpers below read and write directly instead of getting values back. The
 * slides are fetched again whenever the course, section, user or retry counter changes. Taps on
 * the slide and the footer go to one playback controller under string keys such as "character:2"
 * or "word:12:0", and the key it reports back decides which part is highlighted. The exam state
 * (options, chosen answer, wrong flag) lives in holders that openExam fills, the dialog updates
 * and submitExam checks and clears. Leaving stops playback and hands the latest learned index and
 * status to the caller, unless nothing could have been saved.
 */
package top.solriza.yyp.features.zicourse

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * One day of the course as character slides: the character, its readings (initial, final, tone),
 * common words and example words with their jyutping, all playable. The footer plays the reading,
 * the six tones and the spelling, and opens the exam: four readings to choose from. A right answer
 * on the next character not yet learned saves it as learned, unless the course is read-only. Going
 * back hands the progress to the course page.
 */
@Composable
fun ZiCourseLearningScreen(
    session: AuthSession?,
    courseId: String,
    targetSection: Int,
    targetIndex: Int,
    isReadonly: Boolean,
    learnPerDay: Int,
    onBack: (ZiCourseLearningReturnState?) -> Unit,
    service: ZiCourseService = remember { ZiCourseService() },
) {
    val context = LocalContext.current
    val metrics = LocalYypUiMetrics.current
    val scriptMode = rememberContentScriptMode()
    val scope = rememberCoroutineScope()
    // The romanisation scheme is read once for each context, so the same scheme formats every
    // reading on this screen.
    val pinyinScheme = remember(context) { ZiCourseSettingsStore(context).loadPinyinScheme() }
    val pinyinDisplay = remember(pinyinScheme) { PinyinDisplay(pinyinScheme) }

    // Most holders here are passed by reference into the top-level helpers, which write to them
    // directly; the screen only reads them to redraw.
    val items = remember { mutableStateOf<List<ZiCourseSlideCharacter>>(emptyList()) }
    // Position in the loaded list, not a character's own index; the two differ whenever a day
    // starts past the course's first character.
    val current = remember { mutableIntStateOf(0) }
    // Maps a slide position to the reading chosen on that slide; positions with no entry use
    // reading 0.
    val pronunciationIndexes = remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }
    val dialogMessage = remember { mutableStateOf<String?>(null) }
    val dialogContinueLearning = remember { mutableStateOf(false) }
    val selectedAnswer = remember { mutableStateOf<String?>(null) }
    val wrongAnswer = remember { mutableStateOf(false) }
    val examOptions = remember { mutableStateOf<List<String>>(emptyList()) }
    // -1 means nothing is learned yet, so any character index of 0 or more counts as not learned.
    val latestLearnedIndex = remember { mutableIntStateOf(-1) }
    val userCourseID = remember { mutableStateOf<String?>(null) }
    val learningStatus = remember { mutableIntStateOf(ZiCourseStatusLearning) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }
    // Bumping this is the only way to reload with the same course and section, because it is one
    // of the fetch effect's keys.
    val retryNonce = remember { mutableIntStateOf(0) }
    val visiblePlayingKey = remember { mutableStateOf<String?>(null) }
    // Counts every playing change, so a delayed clear can tell whether something newer came in
    // after it was scheduled.
    val visiblePlayingVersion = remember { mutableIntStateOf(0) }
    LearningLanguageEffect { errorMessage.value = null }

    // A key stays highlighted for a moment after its sound ends; a newer sound takes it over.
    val playbackController = remember(context) {
        ZiCoursePlaybackController(
            context = context,
            onPlayingChanged = { key ->
                visiblePlayingVersion.intValue += 1
                if (key != null) {
                    visiblePlayingKey.value = key
                } else {
                    // Captures the counter as it was when this sound stopped, and passes it along
                    // with the live counter to the delayed clear.
                    val version = visiblePlayingVersion.intValue
                    scope.launch { clearVisiblePlayingKeyAfterDelay(version, visiblePlayingVersion, visiblePlayingKey) }
                }
            },
            onError = { message ->
                dialogContinueLearning.value = false
                dialogMessage.value = message
            },
        )
    }
    // Ties the controller's cleanup to this screen's composition, and renews it when the context
    // gives a new controller.
    DisposableEffect(playbackController) {
        ZiCoursePlaybackDisposable(playbackController)
    }

    // targetIndex and learnPerDay are not keys, so a change to either alone does not refetch.
    LaunchedEffect(courseId, targetSection, session?.openid, retryNonce.intValue) {
        isLoading.value = true
        errorMessage.value = null
        try {
            val result = service.fetchSlides(session, courseId, targetSection, learnPerDay)
            items.value = result.characters
            latestLearnedIndex.intValue = result.lastLearnedIndex
            userCourseID.value = result.userCourseID
            // The selection below needs the fetched lastLearnedIndex, so it runs only after the
            // progress fields are set.
            learningStatus.intValue = result.learningStatus
            // The asked-for character, else the first one not learned yet, else the first.
            val target = result.characters.indexOfFirst { it.index == targetIndex }
            // Compares each character's own index with the progress. Example: indexes 10 to 14,
            // last learned 11 and no match for targetIndex gives position 2, the character with
            // index 12.
            val firstNew = result.characters.indexOfFirst { it.index > result.lastLearnedIndex }
            current.intValue = when {
                target >= 0 -> target
                firstNew >= 0 -> firstNew
                else -> 0
            }
        } catch (error: CancellationException) {
            // Cancellation, from a key change or leaving the screen, is rethrown so it is not
            // shown as a load error.
            throw error
        } catch (error: Exception) {
            // A failure with no message falls back to a fixed localised text.
            errorMessage.value = error.message ?: AppStrings.get(R.string.learning_zi_course_list_screen_40c61a0c)
        } finally {
            // Runs on success and on failure, so neither path leaves the loading panel up.
            isLoading.value = false
        }
    }

    // Read-only learning saves nothing, so it hands nothing back either.
    fun leave() {
        // Stops sound before handing control back, so nothing keeps playing after the screen is
        // gone.
        playbackController.stop()
        onBack(
            if (isReadonly || userCourseID.value.isNullOrBlank()) {
                null
            } else {
                ZiCourseLearningReturnState(courseId, latestLearnedIndex.intValue, learningStatus.intValue)
            }
        )
    }
    // System back takes the same path as the top bar's back button, so both stop playback and
    // report progress.
    BackHandler(onBack = ::leave)

    // Null while the first load runs, after a failure, or when the day has no characters; the
    // footer and the exam dialog both depend on it.
    val character = items.value.getOrNull(current.intValue)
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsZiCourseLearningScreenKt.lambdaMinus1953306554,
                navigationIcon = {
                    IconButton(onClick = ::leave, content = ComposableSingletonsZiCourseLearningScreenKt.lambdaMinus780908314)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = ZiCoursePageBackground),
            )
        },
        containerColor = ZiCoursePageBackground,
        bottomBar = {
            if (character != null) {
                // Measures the footer's available width; at 600 dp or more the footer is told to
                // float.
                BoxWithConstraints {
                    ZiCourseLearningFooter(
                        floating = maxWidth >= 600.dp,
                        onPlayWord = {
                            val pinyin = currentPronunciation(items, current, pronunciationIndexes)?.pinyin.orEmpty()
                            playbackController.playCharacter("character:${current.intValue}", pinyin)
                        },
                        onPlayTones = PlayTonesAction(playbackController, items, current, pronunciationIndexes, dialogMessage, dialogContinueLearning),
                        onPlaySpelling = PlaySpellingAction(playbackController, items, current, pronunciationIndexes, dialogMessage, dialogContinueLearning),
                        onExam = OpenExamAction(
                            items, current, pronunciationIndexes, dialogMessage, dialogContinueLearning, playbackController,
                            selectedAnswer, wrongAnswer, examOptions,
                        ),
                    )
                }
            }
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = metrics.pageHorizontalPadding, vertical = metrics.scaled(14.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(12.dp)),
        ) {
            // Caps the slide at 640 dp so wide screens don't stretch it.
            val slideModifier = Modifier.widthIn(max = 640.dp)
            when {
                // The loading panel appears only when there is no slide yet, so a reload keeps the
                // old slides on screen until the new list arrives.
                character == null && isLoading.value -> Column(slideModifier) {
                    ZiCourseLoadingPanel(AppStrings.get(R.string.learning_zi_course_list_screen_34279173))
                }
                // Also covers a load that succeeded with an empty list; with no error message the
                // fixed fallback text is shown.
                character == null -> Column(slideModifier) {
                    ZiCourseErrorPanel(
                        errorText = errorMessage.value ?: AppStrings.get(R.string.learning_zi_course_list_screen_40c61a0c),
                        onRetry = { retryNonce.intValue += 1 },
                    )
                }
                else -> {
                    // The read-only note sits above the slide and changes nothing else in this
                    // layout; read-only only matters on submit and on leaving.
                    if (isReadonly) {
                        Text(
                            AppStrings.get(R.string.learning_zi_course_detail_readonly),
                            modifier = slideModifier,
                            color = ZiCourseMutedText,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Moving stops the current sound first, so a sound from the old slide doesn't
                    // highlight the new one.
                    ZiCourseSlideNavigation(
                        position = current.intValue,
                        count = items.value.size,
                        onMove = { next ->
                            playbackController.stop()
                            current.intValue = next
                        },
                    )
                    // A slide is marked learned when its character index is at or below the
                    // progress. Example: progress 12 marks index 12 as learned and index 13 as
                    // not.
                    ZiCourseSlide(
                        character = character,
                        pronunciationIndex = pronunciationIndexes.value[current.intValue] ?: 0,
                        isLearned = character.index <= latestLearnedIndex.intValue,
                        playingKey = visiblePlayingKey.value,
                        pinyinScheme = pinyinScheme,
                        pinyinDisplay = pinyinDisplay,
                        onSelectPronunciation = { index ->
                            pronunciationIndexes.value = pronunciationIndexes.value + (current.intValue to index)
                        },
                        onPlayCharacter = { pinyin -> playbackController.playCharacter("character:${current.intValue}", pinyin) },
                        onPlayInitial = { initial -> playbackController.playInitial("initial:${current.intValue}", initial) },
                        onPlayFinal = { finalPart -> playbackController.playFinal("final:${current.intValue}", finalPart) },
                        onPlayWord = { key, word -> playbackController.playAnnotatedWord(key, word) },
                        modifier = slideModifier,
                    )
                }
            }
        }
    }

    // Both the non-empty option list and a current character are needed, so clearing the list is
    // how every path closes the exam.
    if (examOptions.value.isNotEmpty() && character != null) {
        ZiCourseExamDialog(
            character = character.displayCharacter(scriptMode),
            options = examOptions.value,
            selected = selectedAnswer.value,
            isWrong = wrongAnswer.value,
            isSubmitting = isSubmitting.value,
            pinyinDisplay = pinyinDisplay,
            onChoose = { option ->
                selectedAnswer.value = option
                wrongAnswer.value = false
                playbackController.playExamOption(option)
            },
            onSubmit = {
                val validSession = session ?: return@ZiCourseExamDialog
                scope.launch {
                    // Set for the whole submit call, so the confirm button stays disabled and a
                    // second tap can't send the same answer twice.
                    isSubmitting.value = true
                    try {
                        // The action is built with the current holders and called at once inside
                        // the coroutine.
                        SubmitExamAction(
                            readOnly = isReadonly,
                            service = service,
                            session = validSession,
                            items = items,
                            current = current,
                            pronunciationIndexes = pronunciationIndexes,
                            selectedAnswer = selectedAnswer,
                            dialogMessage = dialogMessage,
                            dialogContinueLearning = dialogContinueLearning,
                            wrongAnswer = wrongAnswer,
                            examOptions = examOptions,
                            latestLearnedIndex = latestLearnedIndex,
                            userCourseID = userCourseID,
                            learningStatus = learningStatus,
                        )()
                    } finally {
                        // Resets even when the call throws or is cancelled, so the button can't
                        // stay disabled.
                        isSubmitting.value = false
                    }
                }
            },
            onDismiss = {
                examOptions.value = emptyList()
                selectedAnswer.value = null
                wrongAnswer.value = false
            },
        )
    }

    // One message holder serves both plain messages and the follow-up to a right answer;
    // dialogContinueLearning chooses the variant.
    dialogMessage.value?.let { message ->
        if (dialogContinueLearning.value) {
            // Example: with 5 slides the last index is 4, so only position 4 counts as last.
            val isLast = current.intValue >= items.value.lastIndex
            // After a right answer: on to the next character, or back to the course after the last.
            ZiCourseMessageDialog(
                message = message,
                confirmLabel = AppStrings.get(
                    if (isLast) R.string.learning_zi_course_learning_back_to_course else R.string.learning_zi_course_detail_screen_706406fb
                ),
                onConfirm = {
                    dialogMessage.value = null
                    dialogContinueLearning.value = false
                    if (isLast) leave() else current.intValue += 1
                },
                onDismiss = {
                    dialogMessage.value = null
                    dialogContinueLearning.value = false
                },
            )
        } else {
            // Plain messages only close; they never move the slide or leave.
            ZiCourseMessageDialog(message = message, onDismiss = { dialogMessage.value = null })
        }
    }
}

/**
 * Moves one slide at a time; the arrows are disabled at either end, so onMove only gets positions
 * inside the list.
 */
@Composable
private fun ZiCourseSlideNavigation(
    position: Int,
    count: Int,
    onMove: (Int) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onMove(position - 1) }, enabled = position > 0) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = AppStrings.get(R.string.learning_zi_course_learning_previous),
            )
        }
        // Position is 0-based, so the first of five slides shows "1 / 5".
        Text("${position + 1} / $count", color = ZiCourseMutedText, fontWeight = FontWeight.Medium)
        IconButton(onClick = { onMove(position + 1) }, enabled = position < count - 1) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = AppStrings.get(R.string.learning_zi_course_learning_next),
            )
        }
    }
}

/**
 * One character's slide. Every part that has a sound plays it on a tap; the part playing now is
 * drawn in the brand colour.
 */
@Composable
private fun ZiCourseSlide(
    character: ZiCourseSlideCharacter,
    pronunciationIndex: Int,
    isLearned: Boolean,
    playingKey: String?,
    pinyinScheme: RubyPinyinScheme,
    pinyinDisplay: (String) -> String,
    onSelectPronunciation: (Int) -> Unit,
    onPlayCharacter: (String) -> Unit,
    onPlayInitial: (String) -> Unit,
    onPlayFinal: (String) -> Unit,
    onPlayWord: (String, ZiCourseAnnotatedWord) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reads the script setting itself, so the character can be shown in the user's chosen script.
    val scriptMode = rememberContentScriptMode()
    // An out-of-range reading index gives the empty reading instead of failing, so its blank parts
    // are simply not drawn.
    val pronunciation = character.pronunciations.getOrNull(pronunciationIndex) ?: ZiCoursePronunciation.Empty
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = ZiCoursePanelShape,
        color = ZiCourseSurface,
        border = BorderStroke(1.dp, if (isLearned) ZiCourseSuccess else ZiCoursePanelBorder),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Any key starting with "character:" lights the character, whatever position follows;
            // keys come from the current position, so only this slide's sound can be playing.
            Text(
                character.displayCharacter(scriptMode),
                modifier = Modifier.clickable { onPlayCharacter(pronunciation.pinyin) },
                fontSize = 72.sp,
                color = if (playingKey?.startsWith("character:") == true) ZiCoursePrimaryBlue else MaterialTheme.colorScheme.onSurface,
            )
            Text(
                pinyinDisplay(pronunciation.pinyin),
                color = ZiCoursePrimaryBlue,
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The reading chips appear only when there is a choice of readings.
            if (character.pronunciations.size > 1) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    character.pronunciations.forEachIndexed { index, option ->
                        FilterChip(
                            selected = index == pronunciationIndex,
                            onClick = { onSelectPronunciation(index) },
                            label = { Text(pinyinDisplay(option.pinyin)) },
                        )
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The initial and final play their own parts, under keys that carry the slide
                // position.
                ZiCourseSoundPart(AppStrings.get(R.string.learning_group_initials), pronunciation.initials) { onPlayInitial(pronunciation.initials) }
                ZiCourseSoundPart(AppStrings.get(R.string.learning_group_finals), pronunciation.finals) { onPlayFinal(pronunciation.finals) }
                // The tone has no sound of its own here; a null click handler draws it as a
                // disabled button.
                ZiCourseSoundPart(AppStrings.get(R.string.learning_group_tones), pronunciation.tone, onClick = null)
            }
            // A blank common-words field leaves out the whole section, header included.
            if (pronunciation.commonWords.isNotBlank()) {
                ZiCourseSectionHeader(
                    title = AppStrings.get(R.string.learning_zi_course_learning_common_words),
                    subtitle = pronunciation.commonWords,
                )
            }
            // The example words are built from the chosen reading, so switching readings changes
            // the list.
            val words = buildZiCourseAnnotatedWords(pronunciation, scriptMode)
            if (words.isNotEmpty()) {
                ZiCourseSectionHeader(title = AppStrings.get(R.string.learning_zi_course_playback_controller_ab0bd806))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Word keys use the character's own index plus the word's place in the list,
                    // unlike the other keys, which use the slide position.
                    words.forEachIndexed { index, word ->
                        val key = "word:${character.index}:$index"
                        // Only the word whose key the controller reports gets the highlighted
                        // border.
                        ZiCourseWordCard(word, pinyinScheme, isPlaying = playingKey == key, onClick = { onPlayWord(key, word) })
                    }
                }
            }
        }
    }
}

/**
 * A labelled button for one part of a reading; passing null as the click handler shows it without
 * making it playable.
 */
@Composable
private fun ZiCourseSoundPart(label: String, value: String, onClick: (() -> Unit)?) {
    // A blank part draws nothing at all, not an empty button.
    if (value.isBlank()) return
    // Compose needs a click handler even when the button is disabled, so null becomes an empty
    // lambda.
    OutlinedButton(onClick = onClick ?: {}, enabled = onClick != null) {
        Text("$label $value")
    }
}

// A word with its jyutping over each character when the reading splits one per character, else the
// reading beneath the word.
@Composable
private fun ZiCourseWordCard(word: ZiCourseAnnotatedWord, pinyinScheme: RubyPinyinScheme, isPlaying: Boolean, onClick: () -> Unit) {
    // The highlight is the border colour; it turns blue while the word's key is the one playing.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = ZiCourseSecondarySurface,
        border = BorderStroke(1.dp, if (isPlaying) ZiCoursePrimaryBlue else ZiCoursePanelBorder),
    ) {
        // Without tokens, the reading in small muted text comes first in the column, then the
        // word.
        if (word.tokens.isEmpty()) {
            Column(modifier = Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(displayPinyin(pinyinScheme, word.jyutping), color = ZiCourseMutedText, style = MaterialTheme.typography.labelSmall)
                Text(word.text, fontSize = 20.sp)
            }
        } else {
            Row(modifier = Modifier.padding(6.dp)) {
                // Sorting by position puts characters in word order however the tokens were
                // listed.
                word.tokens.sortedBy { it.position }.forEach { token ->
                    RubyTokenView(data = RubyTokenData.fromRaw(token.text, token.pinyin, pinyinScheme), isActive = isPlaying)
                }
            }
        }
    }
}

/**
 * Shows the character and its candidate readings. The dialog only reports choose, submit and
 * dismiss; checking the answer is left to the caller.
 */
@Composable
private fun ZiCourseExamDialog(
    character: String,
    options: List<String>,
    selected: String?,
    isWrong: Boolean,
    isSubmitting: Boolean,
    pinyinDisplay: (String) -> String,
    onChoose: (String) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside and the dismiss button both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.get(R.string.learning_zi_course_learning_exam_title)) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(character, fontSize = 56.sp)
                // Options go two to a row, so four readings make a two-by-two grid.
                options.chunked(2).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        row.forEach { option ->
                            val chosen = option == selected
                            // Weight 1 gives each button in a row an equal share of the row's
                            // width.
                            OutlinedButton(
                                onClick = { onChoose(option) },
                                modifier = Modifier.weight(1f),
                                border = BorderStroke(
                                    if (chosen) 2.dp else 1.dp,
                                    when {
                                        // A chosen option marked wrong gets the error colour;
                                        // another choice clears the mark, since onChoose sets the
                                        // wrong flag back to false.
                                        chosen && isWrong -> MaterialTheme.colorScheme.error
                                        chosen -> ZiCoursePrimaryBlue
                                        else -> ZiCoursePanelBorder
                                    },
                                ),
                            ) {
                                Text(pinyinDisplay(option), fontSize = 18.sp)
                            }
                        }
                    }
                }
                // The wrong-answer note stays until a new option is chosen or the exam is
                // reopened.
                if (isWrong) {
                    Text(
                        AppStrings.get(R.string.learning_zi_course_learning_exam_wrong),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onSubmit,
                enabled = selected != null && !isSubmitting,
                colors = ButtonDefaults.buttonColors(containerColor = ZiCoursePrimaryBlue),
                content = ComposableSingletonsZiCourseLearningScreenKt.lambdaMinus756338489,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsZiCourseDetailScreenKt.lambda1870629014)
        },
    )
}

/** The reading chosen on the current slide; the first one until another is picked. */
private fun currentPronunciation(
    items: MutableState<List<ZiCourseSlideCharacter>>,
    current: MutableIntState,
    pronunciationIndexes: MutableState<Map<Int, Int>>,
): ZiCoursePronunciation? {
    // Reads the position and the chosen index from the same holders the slide uses, so the footer
    // and the exam always act on the reading shown.
    val character = items.value.getOrNull(current.intValue) ?: return null
    val index = pronunciationIndexes.value[current.intValue] ?: 0
    // A stored index past the end falls back to the first reading. Example: index 3 with two
    // readings gives reading 0. No readings at all gives null.
    return character.pronunciations.getOrNull(index) ?: character.pronunciations.firstOrNull()
}

/**
 * Clears the continue flag, so the message is shown as a plain one that only closes.
 */
private fun showNoPronunciation(
    dialogMessage: MutableState<String?>,
    dialogContinueLearning: MutableState<Boolean>,
) {
    dialogContinueLearning.value = false
    dialogMessage.value = AppStrings.get(R.string.learning_zi_course_learning_screen_d76910af)
}

/** Stops any sound and offers four readings of the current character, the right one among them. */
internal fun openExam(
    items: MutableState<List<ZiCourseSlideCharacter>>,
    current: MutableIntState,
    pronunciationIndexes: MutableState<Map<Int, Int>>,
    dialogMessage: MutableState<String?>,
    dialogContinueLearning: MutableState<Boolean>,
    playbackController: ZiCoursePlaybackController,
    selectedAnswer: MutableState<String?>,
    wrongAnswer: MutableState<Boolean>,
    examOptions: MutableState<List<String>>,
) {
    // Stops sound first so nothing plays under the exam; choosing an option then plays that
    // option.
    playbackController.stop()
    // A missing reading becomes an empty string here; what the builder does with it decides
    // whether the exam opens.
    val options = ZiCourseExamOptionBuilder.buildOptions(
        currentPronunciation(items, current, pronunciationIndexes)?.pinyin.orEmpty()
    )
    // No options means there is nothing to ask, so a message is shown and the exam stays closed.
    if (options.isEmpty()) {
        showNoPronunciation(dialogMessage, dialogContinueLearning)
        return
    }
    // Clears any earlier choice and wrong mark before the options appear, because the dialog opens
    // as soon as the option list is non-empty.
    selectedAnswer.value = null
    wrongAnswer.value = false
    examOptions.value = options
}

/** Plays the initial, the final, then the whole syllable of the current reading. */
internal fun playSpelling(
    playbackController: ZiCoursePlaybackController,
    items: MutableState<List<ZiCourseSlideCharacter>>,
    current: MutableIntState,
    pronunciationIndexes: MutableState<Map<Int, Int>>,
    dialogMessage: MutableState<String?>,
    dialogContinueLearning: MutableState<Boolean>,
) {
    // Returning the message call's Unit both shows the message and ends the function when there is
    // no reading.
    val pronunciation = currentPronunciation(items, current, pronunciationIndexes)
        ?: return showNoPronunciation(dialogMessage, dialogContinueLearning)
    // The spelling key carries the slide position, like the other footer keys.
    playbackController.playSpelling("spelling:${current.intValue}", pronunciation)
}

/** Plays the current syllable through all its tones. */
internal fun playTones(
    playbackController: ZiCoursePlaybackController,
    items: MutableState<List<ZiCourseSlideCharacter>>,
    current: MutableIntState,
    pronunciationIndexes: MutableState<Map<Int, Int>>,
    dialogMessage: MutableState<String?>,
    dialogContinueLearning: MutableState<Boolean>,
) {
    // Same early return as in playSpelling when the slide has no reading.
    val pronunciation = currentPronunciation(items, current, pronunciationIndexes)
        ?: return showNoPronunciation(dialogMessage, dialogContinueLearning)
    playbackController.playTones("tones:${current.intValue}", pronunciation.pinyin)
}

/**
 * Checks the chosen reading. A wrong one is marked and the exam stays open. A right one closes the
 * exam and, when the character is the next one to learn and the course is not read-only, saves it
 * as learned; the server's answer moves the progress and the status. The message that follows
 * carries on to the next character.
 */
internal suspend fun submitExam(
    readOnly: Boolean,
    service: ZiCourseService,
    session: AuthSession,
    items: MutableState<List<ZiCourseSlideCharacter>>,
    current: MutableIntState,
    pronunciationIndexes: MutableState<Map<Int, Int>>,
    selectedAnswer: MutableState<String?>,
    dialogMessage: MutableState<String?>,
    dialogContinueLearning: MutableState<Boolean>,
    wrongAnswer: MutableState<Boolean>,
    examOptions: MutableState<List<String>>,
    latestLearnedIndex: MutableIntState,
    userCourseID: MutableState<String?>,
    learningStatus: MutableIntState,
) {
    // Without a slide or a chosen answer this returns quietly and leaves the exam as it is.
    val character = items.value.getOrNull(current.intValue) ?: return
    val answer = selectedAnswer.value ?: return
    // Only the correct reading is trimmed and lowercased; the answer is compared as given.
    // Example: "Jyut6 " becomes "jyut6", so an answer of "jyut6" matches.
    val correct = currentPronunciation(items, current, pronunciationIndexes)?.pinyin?.trim()?.lowercase().orEmpty()
    if (answer != correct) {
        // The wrong mark redraws the chosen button in the error colour; options and choice stay,
        // so the user can pick again.
        wrongAnswer.value = true
        return
    }
    wrongAnswer.value = false
    // The exam closes before any network call, so it is already gone while the save runs.
    examOptions.value = emptyList()
    selectedAnswer.value = null
    val courseID = userCourseID.value.orEmpty()
    // Saving needs all three: a writable course, a known user course id, and the progress policy's
    // approval for this character index.
    if (!readOnly && courseID.isNotBlank() &&
        ZiCourseProgressPolicy.canSubmitExam(character.index, latestLearnedIndex.intValue)
    ) {
        try {
            val result = service.submitProgress(session, courseID, character.index)
            // maxOf keeps progress from moving back. Example: progress 11 and character 12 with no
            // index in the reply gives 12; a reply of 9 leaves 11.
            latestLearnedIndex.intValue = maxOf(latestLearnedIndex.intValue, result.lastLearnedIndex ?: character.index)
            // Only a finish moves the status; it stays as it was otherwise, and leave hands it
            // back to the course page.
            if (result.isFinish) learningStatus.intValue = ZiCourseStatusCompleted
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The save error is shown as a plain message and the success message is skipped; the
            // exam is already closed, so it has to be reopened to try again.
            dialogContinueLearning.value = false
            dialogMessage.value = error.message ?: AppStrings.get(R.string.learning_zi_course_detail_screen_f108ea44)
            return
        }
    }
    // Uses the same last-slide test as the follow-up dialog, so the message and the button label
    // agree.
    val isLast = current.intValue >= items.value.lastIndex
    // The continue flag makes the message dialog offer the next slide, or leaving after the last
    // one.
    dialogContinueLearning.value = true
    dialogMessage.value = AppStrings.get(
        if (isLast) R.string.learning_zi_course_learning_day_done else R.string.learning_zi_course_learning_correct
    )
}

/** The reading as the user's romanisation setting writes it. */
internal fun displayPinyin(scheme: RubyPinyinScheme, text: String): String =
    RubyTokenData.fromRaw("", text, scheme).displayPinyin
