/*
 * Calls ZiCourseService directly against a new stub server per test, checking the rules that the
 * screens depend on. A plan divides a course into days of learnPerDay characters, and progress
 * moves forward only one character at a time. A course unlocks once the one before it is finished.
 */
package top.solriza.yyp.features.zicourse

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.ApiHttpException
import top.solriza.yyp.testing.StubServerRule

/** ZiCourseService against the stub: the plan, the day slides and the progress rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class ZiCourseServiceTest {
    // A fresh server per test, so every test starts without a plan.
    @get:Rule
    val server = StubServerRule()

    private val service = ZiCourseService()
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun aPlanSplitsTheCourseIntoDaysAndOnlyTheNextCharacterCountsAsLearned() = runBlocking {
        // Guests read the list, not a course.
        assertTrue(service.fetchCourseList(null).isGuest)
        // A course's detail needs a session: without one the call fails with an HTTP error.
        assertThrows(ApiHttpException::class.java) { runBlocking { service.fetchCourseDetail(null, "zc-common-1") } }

        service.addUserCourse(session, "zc-common-1", 12)
        val course = service.fetchCourseDetail(session, "zc-common-1")
        // The plan is requested at 12 a day, but the course reports 10.
        assertEquals(10, course.learnPerDay)
        // Section 1 is the second day, so at 10 a day it holds indexes 10 through 19.
        val day2 = service.fetchSlides(session, "zc-common-1", 1, course.learnPerDay)
        assertEquals((10..19).toList(), day2.characters.map { it.index })
        val zhong = day2.characters.first { it.characterCHS == "中" }.pronunciations.first()
        assertEquals(listOf("zung1", "z", "ung", "1"), listOf(zhong.pinyin, zhong.initials, zhong.finals, zhong.tone))
        assertEquals("zung1 gwok3", zhong.wordExamples.first { it.wordCHS == "中国" }.jyutping)

        // Submitting index 1 while nothing is learned leaves the progress at -1; index 0 then
        // moves it to 0.
        assertEquals(-1, service.submitProgress(session, course.userCourseID, 1).lastLearnedIndex)
        assertEquals(0, service.submitProgress(session, course.userCourseID, 0).lastLearnedIndex)
        service.updateUserCourse(session, course.userCourseID, 30)
        assertEquals(30, service.fetchCourseDetail(session, "zc-common-1").learnPerDay)
    }

    @Test
    fun aLockedCourseOpensOnceTheOneBeforeIsFinished() = runBlocking {
        assertEquals(listOf(false, true), service.fetchCourseList(session).items.map { it.lock })
        // Adding a plan to the locked second course fails.
        assertThrows(ApiException::class.java) { runBlocking { service.addUserCourse(session, "zc-common-2", 5) } }

        service.addUserCourse(session, "zc-common-1", 5)
        val id = service.fetchCourseDetail(session, "zc-common-1").userCourseID
        // The first course holds 20 characters (indexes 0 to 19), submitted in order; the last
        // answer reports the course finished.
        val last = (0..19).map { service.submitProgress(session, id, it) }.last()
        assertTrue(last.isFinish)
        val list = service.fetchCourseList(session).items
        // Finishing the first course unlocks the second.
        assertEquals(listOf(false, false), list.map { it.lock })
        assertTrue(list.first().isCompleted())
    }
}
