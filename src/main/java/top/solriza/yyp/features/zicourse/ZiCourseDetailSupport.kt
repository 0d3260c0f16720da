/*
 * Supplies the shared helpers for the character-course detail screen. A status label and a status
 * colour are chosen from a ZiCourseDetail's learningStatus and learnPerDay. A Saver flattens a
 * nullable detail into a map of strings, ints and lists so it can be kept in saved UI state and
 * rebuilt later. Themed colour getters and a course-name spacing normaliser complete the set.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

/**
 * The checks run in order, so status 20 wins even when learnPerDay is positive. Otherwise a
 * positive daily count picks the second label, and zero or a negative count falls to the third.
 */
fun statusText(detail: ZiCourseDetail): String =
    when {
        detail.learningStatus == 20 -> AppStrings.get(R.string.learning_zi_course_detail_screen_e99b48a2)
        detail.learnPerDay > 0 -> AppStrings.get(R.string.learning_zi_course_detail_screen_1bbbc951)
        else -> AppStrings.get(R.string.learning_zi_course_detail_screen_9a448923)
    }

/**
 * readOnly is checked first, so a read-only view of a course with status 20 still gets the
 * secondary-text colour rather than the success colour.
 */
@Composable
fun statusColor(detail: ZiCourseDetail, readOnly: Boolean): Color =
    when {
        readOnly -> ZiCourseDetailIOSSecondaryText
        detail.learningStatus == 20 -> ZiCourseDetailIOSSuccess
        else -> ZiCourseDetailIOSBlue
    }

/**
 * A null detail saves as an empty map and restore turns an empty map back into null. Any non-null
 * detail saves all eleven keys, so the two cases cannot be confused.
 */
val ZiCourseDetailStateSaver: Saver<ZiCourseDetail?, Any> =
    mapSaver(
        save = { detail ->
            detail?.let {
                // The character lists are copied into ArrayList, a concrete list type that the
                // saved-state bundle can hold.
                mapOf(
                    "courseID" to it.courseID,
                    "userCourseID" to it.userCourseID,
                    "courseName" to it.courseName,
                    "courseNameCHS" to it.courseNameCHS,
                    "courseDesc" to it.courseDesc,
                    "courseDescCHS" to it.courseDescCHS,
                    "characters" to ArrayList(it.characters),
                    "charactersCHS" to ArrayList(it.charactersCHS),
                    "learnPerDay" to it.learnPerDay,
                    "lastLearnedIndex" to it.lastLearnedIndex,
                    "learningStatus" to it.learningStatus,
                )
            }.orEmpty()
        },
        restore = { saved ->
            if (saved.isEmpty()) {
                // An empty map can only come from saving null.
                null
            } else {
                // Scalar fields use hard casts, so a missing or wrongly typed key throws. The two
                // list fields use safe casts instead: non-String entries are dropped, and a
                // missing list becomes empty.
                ZiCourseDetail(
                    courseID = saved["courseID"] as String,
                    userCourseID = saved["userCourseID"] as String,
                    courseName = saved["courseName"] as String,
                    courseNameCHS = saved["courseNameCHS"] as String,
                    courseDesc = saved["courseDesc"] as String,
                    courseDescCHS = saved["courseDescCHS"] as String,
                    characters = (saved["characters"] as? ArrayList<*>)?.mapNotNull { it as? String }.orEmpty(),
                    charactersCHS = (saved["charactersCHS"] as? ArrayList<*>)?.mapNotNull { it as? String }.orEmpty(),
                    learnPerDay = saved["learnPerDay"] as Int,
                    lastLearnedIndex = saved["lastLearnedIndex"] as Int,
                    learningStatus = saved["learningStatus"] as Int,
                )
            }
        },
    )

/**
 * Each getter reads AppColors on every access, so its value follows the current theme state
 * instead of being fixed once.
 */
val ZiCourseDetailIOSBackground: Color
    @Composable get() = AppColors.groupedBackground

val ZiCourseDetailIOSBorder: Color
    @Composable get() = AppColors.separator

val ZiCourseDetailIOSSecondaryText: Color
    @Composable get() = AppColors.secondaryText

val ZiCourseDetailIOSBlue: Color
    @Composable get() = AppColors.brand

val ZiCourseDetailIOSProgressTrack: Color
    @Composable get() = AppColors.dynamic(Color(0xFFE8EEF9), Color(0xFF2C2F38))

val ZiCourseDetailIOSSuccess: Color
    @Composable get() = AppColors.dynamic(Color(0xFF059669), Color(0xFF4ADE80))

val ZiCourseDetailIOSTileFill: Color
    @Composable get() = AppColors.dynamic(Color(0xFFF9FAFC), Color(0xFF20242D))

val ZiCourseDetailIOSTileBorder: Color
    @Composable get() = AppColors.dynamic(Color(0xFFD8DFEA), Color(0x24FFFFFF))

val ZiCourseDetailIOSPassedFill: Color
    @Composable get() = AppColors.dynamic(Color(0xFFF0FFF6), Color(0xFF102A1C))

val ZiCourseDetailIOSPassedBorder: Color
    @Composable get() = AppColors.dynamic(Color(0xFF9CF5C2), Color(0x664ADE80))

/**
 * Completed characters and disabled text both resolve to tertiaryText through separate getters, so
 * either can be retargeted without touching the other.
 */
val ZiCourseDetailIOSCompletedCharacter: Color
    @Composable get() = AppColors.tertiaryText

val ZiCourseDetailIOSDisabledText: Color
    @Composable get() = AppColors.tertiaryText

// Normalises the spacing around digit ranges ("1~100") and before 常用字 in course names.
fun ziCourseIOSCourseName(name: String): String =
    name
        .replace(Regex("(?<=\\d)\\s*[~～]\\s*(?=\\d)"), " ~ ")
        .replace(Regex("(?<=\\d)常用字"), " 常用字")
