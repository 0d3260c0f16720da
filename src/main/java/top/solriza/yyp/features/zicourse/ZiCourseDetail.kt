/*
 * Holds one course's metadata and character list, built by fromJson, which splits the
 * comma-separated character fields into lists. The display methods choose between the unsuffixed
 * and CHS variants for a given script mode. withLearningReturnState merges progress reported back
 * from learning into a new copy. It keeps the further of the two indices and raises the status to
 * match.
 */
package top.solriza.yyp.features.zicourse

import kotlin.math.max
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.settings.ContentScriptMode

data class ZiCourseDetail(
    val courseID: String,
    val userCourseID: String,
    val courseName: String,
    val courseNameCHS: String,
    val courseDesc: String,
    val courseDescCHS: String,
    val characters: List<String>,
    val charactersCHS: List<String>,
    val learnPerDay: Int,
    val lastLearnedIndex: Int,
    val learningStatus: Int,
) {
    fun displayName(scriptMode: ContentScriptMode): String {
        return scriptMode.resolve(courseName, courseNameCHS)
    }

    fun displayDescription(scriptMode: ContentScriptMode): String {
        return scriptMode.resolve(courseDesc, courseDescCHS)
    }

    fun displayCharacters(scriptMode: ContentScriptMode): List<String> {
        // Only Simplified mode uses charactersCHS, and only when that list is non-empty; otherwise
        // the unsuffixed list is returned.
        return if (scriptMode == ContentScriptMode.Simplified && charactersCHS.isNotEmpty()) charactersCHS else characters
    }

    fun withLearningReturnState(state: ZiCourseLearningReturnState): ZiCourseDetail {
        // Progress for a different course is ignored, but a blank ID on either side lets the state
        // apply.
        if (state.courseID.isNotBlank() && courseID.isNotBlank() && state.courseID != courseID) return this
        val lastIndex = characters.lastIndex
        // Keeps the larger index, clamped to the list. With 5 characters (lastIndex 4), a stored 2
        // and a returned 7 give 4; an empty list clamps everything to -1.
        val nextLastLearnedIndex = max(lastLearnedIndex, state.lastLearnedIndex)
            .coerceIn(-1, lastIndex)
        // Status 20 once every character is learned, 10 once learning has started.
        val nextLearningStatus = when {
            learningStatus == 20 || state.learningStatus == 20 -> 20
            // An empty list never reaches 20 here, since its lastIndex is -1.
            lastIndex >= 0 && nextLastLearnedIndex >= lastIndex -> 20
            nextLastLearnedIndex >= 0 || learnPerDay > 0 -> 10
            else -> learningStatus
        }
        return copy(
            lastLearnedIndex = nextLastLearnedIndex,
            learningStatus = nextLearningStatus,
        )
    }

    companion object {
        fun fromJson(json: JSONObject): ZiCourseDetail {
            return ZiCourseDetail(
                courseID = json.optFlexibleString("courseId"),
                userCourseID = json.optFlexibleString("userCourseId").ifBlank { json.optFlexibleString("uuid") },
                courseName = json.optFlexibleString("courseName"),
                courseNameCHS = json.optFlexibleString("courseNameCHS"),
                courseDesc = json.optFlexibleString("courseDesc"),
                courseDescCHS = json.optFlexibleString("courseDescCHS"),
                characters = splitCharacters(json.optFlexibleString("characters")),
                charactersCHS = splitCharacters(json.optFlexibleString("charactersCHS")),
                learnPerDay = json.optFlexibleInt("learnPerDay"),
                lastLearnedIndex = json.optFlexibleInt("lastLearnedIdx", -1),
                learningStatus = json.optFlexibleInt("learningStatus"),
            )
        }

        /**
         * Entries are trimmed and blanks dropped, so " a, b,,c " yields [a, b, c] and an empty
         * string yields an empty list.
         */
        fun splitCharacters(value: String): List<String> {
            return value.split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }
    }
}
