package top.solriza.yyp.features.zicourse

import java.net.URLEncoder
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiResponse
import top.solriza.yyp.core.network.getApiDefaultNetworkErrorMessage

/**
 * The 3000-character course's backend calls: the course list (guests may read it), a course with
 * the user's plan and progress, the plan itself (user-zi-courses, one per user and course), a day's
 * character slides and the progress each passed exam saves.
 */
class ZiCourseService(private val apiClient: ApiClient = ApiClient()) {

    suspend fun fetchCourseList(session: AuthSession?): ZiCourseListResult =
        ZiCourseListResult.fromJson(
            apiClient.getApiResponse(CoursesPath, session = session, allowGuest = true).requireData()
        )

    suspend fun fetchCourseDetail(session: AuthSession?, courseID: String): ZiCourseDetail =
        ZiCourseDetail.fromJson(
            apiClient.getApiResponse("$CoursesPath/${courseID.encoded()}", session = session).requireData()
        )

    suspend fun addUserCourse(session: AuthSession, courseID: String, learnPerDay: Int) {
        val body = JSONObject()
            .put("courseId", courseID)
            .put("learnPerDay", learnPerDay)
        apiClient.postApiResponse(UserCoursesPath, body, session = session)
            .requireSuccess(getApiDefaultNetworkErrorMessage())
    }

    suspend fun updateUserCourse(session: AuthSession, userCourseID: String, learnPerDay: Int) {
        apiClient.putApiResponse(
            "$UserCoursesPath/${userCourseID.encoded()}",
            JSONObject().put("learnPerDay", learnPerDay),
            session = session,
        ).requireSuccess(getApiDefaultNetworkErrorMessage())
    }

    /**
     * One day's slides. [section] counts days from 0; a [learnPerDay] of 0 or less leaves the day's
     * size to the user's plan on the server.
     */
    suspend fun fetchSlides(
        session: AuthSession?,
        courseID: String,
        section: Int,
        learnPerDay: Int,
    ): ZiCourseSlideResult {
        val query = buildString {
            append("section=").append(section.coerceAtLeast(0))
            if (learnPerDay > 0) append("&learnPerDay=").append(learnPerDay)
        }
        return ZiCourseSlideResult.fromJson(
            apiClient.getApiResponse("$CoursesPath/${courseID.encoded()}/slides?$query", session = session).requireData()
        )
    }

    suspend fun submitProgress(session: AuthSession, userCourseID: String, index: Int): ZiCourseProgressResult =
        ZiCourseProgressResult.fromJson(
            apiClient.postApiResponse(
                "$UserCoursesPath/${userCourseID.encoded()}/progress",
                JSONObject().put("index", index),
                session = session,
            ).requireData()
        )

    private fun ApiResponse.requireData(): JSONObject =
        requireJsonData(getApiDefaultNetworkErrorMessage(), AppStrings.get(R.string.shell_cf77a00e54c8))

    private fun String.encoded(): String =
        URLEncoder.encode(trim(), Charsets.UTF_8.name()).replace("+", "%20")

    private companion object {
        const val CoursesPath = "/api/zi-courses"
        const val UserCoursesPath = "/api/user-zi-courses"
    }
}
