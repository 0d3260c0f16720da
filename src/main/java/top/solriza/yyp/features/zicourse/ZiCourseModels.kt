/*
 * Helpers for the character course. A SavedStateHandle handshake passes a learning result back to
 * an earlier screen: dispatch writes it on the sender side and consume reads it on the receiver
 * side. Other helpers round the daily learning amount, split the character list into day groups,
 * and pair each example-word character with its pronunciation token for ruby display. A serial
 * counter shows that an unread result is waiting.
 */
package top.solriza.yyp.features.zicourse

import androidx.lifecycle.SavedStateHandle
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.settings.ContentScriptMode

const val ZiCourseStatusLearning = 10
const val ZiCourseStatusCompleted = 20

private const val ZiCourseLearningReturnCourseIDKey = "zi_course_learning_return_course_id"
private const val ZiCourseLearningReturnLastIndexKey = "zi_course_learning_return_last_index"
private const val ZiCourseLearningReturnStatusKey = "zi_course_learning_return_status"
private const val ZiCourseLearningReturnSerialKey = "zi_course_learning_return_serial"

fun dispatchZiCourseLearningReturnState(
    savedStateHandle: SavedStateHandle,
    state: ZiCourseLearningReturnState
) {
    savedStateHandle[ZiCourseLearningReturnCourseIDKey] = state.courseID
    savedStateHandle[ZiCourseLearningReturnLastIndexKey] = state.lastLearnedIndex
    savedStateHandle[ZiCourseLearningReturnStatusKey] = state.learningStatus
    // The serial goes up on every dispatch, so a repeated identical state still counts as new;
    // consume removes the serial, so each dispatch is read at most once.
    savedStateHandle[ZiCourseLearningReturnSerialKey] =
        (savedStateHandle.get<Int>(ZiCourseLearningReturnSerialKey) ?: 0) + 1
}

fun consumeZiCourseLearningReturnState(
    savedStateHandle: SavedStateHandle,
    courseID: String
): ZiCourseLearningReturnState? {
    // Every key is removed before the course check, so a result for another course is thrown away
    // rather than kept for later.
    val serial = savedStateHandle.remove<Int>(ZiCourseLearningReturnSerialKey) ?: return null
    if (serial <= 0) return null
    val returningCourseID = savedStateHandle.remove<String>(ZiCourseLearningReturnCourseIDKey) ?: ""
    val lastLearnedIndex = savedStateHandle.remove<Int>(ZiCourseLearningReturnLastIndexKey) ?: -1
    val learningStatus =
        savedStateHandle.remove<Int>(ZiCourseLearningReturnStatusKey) ?: ZiCourseStatusLearning
    if (returningCourseID.isBlank()) return null
    // A blank courseID accepts a returning result from any course.
    if (courseID.isNotBlank() && returningCourseID != courseID) return null
    return ZiCourseLearningReturnState(returningCourseID, lastLearnedIndex, learningStatus)
}

fun normalizeZiCourseLearnPerDay(value: Int): Int {
    val clamped = value.coerceIn(5, 30)
    // Rounds to the nearest multiple of 5, with halves going up after clamping: 7 gives 9/5*5 = 5,
    // 8 gives 10, and 40 clamps to 30.
    return (clamped + 2) / 5 * 5
}

fun buildZiCourseDayGroups(
    characters: List<String>,
    learnPerDay: Int
): List<ZiCourseDayGroup> {
    // Each group holds at least 5 characters, and start is the group's first index in the full
    // list; 12 characters at 5 per day give days 1 to 3 starting at 0, 5 and 10, and the last day
    // holds 2.
    val pageSize = maxOf(5, learnPerDay)
    return characters.chunked(pageSize).mapIndexed { index, chunk ->
        ZiCourseDayGroup(
            day = index + 1,
            start = index * pageSize,
            characters = chunk
        )
    }
}

fun buildZiCourseAnnotatedWords(
    pronunciation: ZiCoursePronunciation,
    scriptMode: ContentScriptMode
): List<ZiCourseAnnotatedWord> =
    pronunciation.wordExamples.mapNotNull { example ->
        val word = example.displayWord(scriptMode).trim()
        if (word.isEmpty()) {
            null
        } else {
            ZiCourseAnnotatedWord(
                text = word,
                jyutping = example.jyutping,
                tokens = buildZiCourseRubyTokens(word, example.jyutping)
            )
        }
    }

fun buildZiCourseRubyTokens(word: String, jyutping: String): List<ZiCourseRubyToken> {
    val characters = word.trim().map(Char::toString)
    val pinyins = RubyTokenData.splitPronunciationTokens(jyutping)
    // Pairs are built only when the number of characters equals the number of tokens; any mismatch
    // returns no tokens rather than a partial pairing.
    if (characters.isEmpty() || characters.size != pinyins.size) return emptyList()
    return characters.mapIndexed { index, character ->
        ZiCourseRubyToken(
            text = character,
            pinyin = pinyins[index],
            position = index
        )
    }
}

internal fun JSONArray?.jsonObjects(): List<JSONObject> =
    if (this == null) {
        emptyList()
    } else {
        // Null entries and elements that are not JSON objects are skipped.
        buildList {
            for (index in 0 until length()) {
                optJSONObject(index)?.let(::add)
            }
        }
    }
