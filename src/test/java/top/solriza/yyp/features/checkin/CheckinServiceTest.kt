/*
 * Calls CheckinService against the stub server for today's card, members-only cards, history and
 * calendar, favourites and likes. The companion holds the seeded uuids and seed session, which the
 * other check-in test classes import. Results depend on the stub server's seed data and on today's
 * date.
 */
package top.solriza.yyp.features.checkin

import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.network.ApiHttpException
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.testing.StubServerRule

@RunWith(RobolectricTestRunner::class)
class CheckinServiceTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()

        /**
         * Uuids seeded on the stub server for today's card, a members-only card and a card the
         * seed user has submitted a reading for.
         */
        const val TodayUuid = "6f1d2a40-8c3e-4b7a-9e21-0d5c7b3a9101"
        const val MembersOnlyUuid = "6f1d2a40-8c3e-4b7a-9e21-0d5c7b3a9103"
        const val SubmittedUuid = "6f1d2a40-8c3e-4b7a-9e21-0d5c7b3a9104"
        val seedSession = AuthSession("seed-openid-1", "seed-token-1", "粤语学习者", "", "wechat")
    }

    private val service = CheckinService()

    @Test
    fun todaysCardHasWordsWithJyutpingTranslationVocabularyAndNotice() = runBlocking {
        // Clears the shared cache so the simplified fetch comes from the server.
        CheckinService.clearDetailCache()
        val detail = service.fetchDetail(null, "1", contentScriptMode = ContentScriptMode.Simplified)

        assertEquals(TodayUuid, detail.uuid)
        assertTrue(detail.isGuest)
        val words = detail.rubyLines.first().tokens
        // Tokens are word groups, and each token's plainText includes the punctuation that follows
        // it, as "啦" gives "啦，". Joining the lines' plainText therefore rebuilds the whole
        // sentence.
        assertEquals(listOf("落雨", "啦", "记得", "带", "遮"), words.map { it.text })
        assertEquals("lok6 jyu5", words.first().primaryPinyin)
        assertEquals("啦，", words[1].plainText)
        assertEquals("落雨啦，记得带遮。出门前睇下天气预报。", detail.rubyLines.joinToString("") { it.plainText })
        assertEquals("下雨了，记得带伞。出门前看看天气预报。", detail.overallTranslation)
        assertEquals(listOf("落雨", "带遮"), detail.vocabularies.map { it.name })
        assertEquals("句子选自日常对话", detail.notice)

        // Traditional script mode changes the characters of the translation, as in 記得 and 帶傘.
        val traditional = service.fetchDetail(null, "1", contentScriptMode = ContentScriptMode.Traditional)
        assertEquals("下雨了，記得帶傘。出門前看看天氣預報。", traditional.overallTranslation)
    }

    @Test
    fun membersOnlyCardComesWithoutItsContent() = runBlocking {
        val detail = service.fetchDetail(seedSession, MembersOnlyUuid)

        assertTrue(detail.needVip)
        // Even with a session, a members-only card comes back with no article, a blank sound and
        // no vocabularies.
        assertTrue(detail.article.isEmpty() && detail.sound.isBlank() && detail.vocabularies.isEmpty())
    }

    @Test
    fun historyFilterAndCalendarFollowTheViewersReadings() = runBlocking {
        // The Submitted filter returns only the card the seed user has read for.
        val submitted = service.fetchHistory(seedSession, 1, 20, CheckinHistoryFilter.Submitted, CheckinHistorySort.Newest)
        assertEquals(listOf(SubmittedUuid), submitted.items.map { it.uuid })
        // A guest asking for a page of 3, oldest first, is marked as guest, gets hasNext, and sees
        // "早晨" first.
        val oldestFirst = service.fetchHistory(null, 1, 3, CheckinHistoryFilter.All, CheckinHistorySort.Oldest)
        assertTrue(oldestFirst.isGuest && oldestFirst.hasNext)
        assertEquals("早晨", oldestFirst.items.first().title)

        val today = LocalDate.now()
        val month = service.fetchCalendarMonth(seedSession, today.year, today.monthValue)
        val days = month.days.associateBy { it.date }
        assertEquals(CheckinCalendarDayStatus.Available, days.getValue(today.toString()).status)
        assertTrue(days.getValue(today.toString()).canOpenDetail)
        // The calendar covers one month, so the locked-day check runs only when two days ago falls
        // in the current month; early in a month it is skipped.
        if (today.minusDays(2).monthValue == today.monthValue) {
            val locked = days.getValue(today.minusDays(2).toString())
            assertEquals(CheckinCalendarDayStatus.Locked, locked.status)
            assertFalse(locked.canOpenDetail)
        }
    }

    @Test
    fun favouriteAndLikeNeedASessionThenToggle() = runBlocking {
        // Without a session, favouriting fails with HTTP 401.
        val guestFavorite = runCatching { service.toggleFavorite(null, TodayUuid, CheckinFavoriteState()) }.exceptionOrNull()
        assertEquals(401, (guestFavorite as ApiHttpException).statusCode)

        val added = service.toggleFavorite(seedSession, TodayUuid, CheckinFavoriteState())
        assertTrue(added.isFavorite)
        assertEquals(added, service.fetchFavoriteState(seedSession, TodayUuid))
        assertFalse(service.toggleFavorite(seedSession, TodayUuid, added).isFavorite)
        assertFalse(service.fetchFavoriteState(seedSession, TodayUuid).isFavorite)

        // The mutation is built from the reading's current like state, so the first update likes
        // the reading and adds one to its count, and the second update undoes it.
        val reading = service.fetchUserSubmissions(seedSession, TodayUuid, 1).items.first { !it.hasLiked }
        service.updateLike(seedSession, CheckinLikeMutation.fromSubmission(reading))
        val liked = service.fetchUserSubmissions(seedSession, TodayUuid, 1).items.first { it.uuid == reading.uuid }
        assertTrue(liked.hasLiked)
        assertEquals(reading.likeCount + 1, liked.likeCount)
        service.updateLike(seedSession, CheckinLikeMutation.fromSubmission(liked))
        assertFalse(service.fetchUserSubmissions(seedSession, TodayUuid, 1).items.first { it.uuid == reading.uuid }.hasLiked)
    }
}
