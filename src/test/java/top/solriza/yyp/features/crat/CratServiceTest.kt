/*
 * Calls CratService directly for one session against a class-wide StubServerRule server, running
 * each suspend call under runBlocking. The tests check bucket locking and the access limits, page
 * contents under each sort, the refusal of a locked word page, and the sample size for each mode.
 */
package top.solriza.yyp.features.crat

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule

@RunWith(RobolectricTestRunner::class)
class CratServiceTest {
    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    private val service = CratService()

    @Test
    fun bucketsLockAllButTheFirstForNonMembers() = runBlocking {
        val chars = service.fetchCharBuckets(user)
        assertEquals(130, chars.total)
        // There are two character buckets (130 characters at 100 each), and only the first is free
        // for this non-member.
        assertEquals(listOf(false, true), chars.items.map { it.needVip })
        assertFalse(chars.access.isVip)
        assertEquals(10, chars.access.batchPlayLimit)
        assertFalse(chars.access.canCustomizeRepeat)
        assertEquals(3, service.fetchWordBuckets(user).items.size)
    }

    @Test
    fun pagesFollowTheSortAndLockedPagesAreRefused() = runBlocking {
        // The sort is passed as "PDF ", with capitals and a trailing space, and the page still
        // starts with 一. An empty sort puts 的 first instead.
        val pdf = service.fetchChars(user, page = 1, sort = "PDF ")
        assertEquals("一", pdf.items.first().hanzi)
        assertEquals(100, pdf.items.size)
        // A character with two readings gives two cards.
        assertTrue(pdf.entries.size > pdf.items.size)
        assertEquals("的", service.fetchChars(user, page = 1, sort = "").items.first().hanzi)

        val words = service.fetchWords(user, page = 1)
        assertEquals("一齊", words.items.first().textTrad)
        assertEquals("jat1 cai4", words.items.first().pronunciations.single().jyutpingRaw)
        assertFalse(words.ttsPrebuilt.enabled)
        // With prebuilt TTS disabled, the word's pronunciation carries an empty audio URL.
        assertEquals("", words.items.first().pronunciations.single().ttsAudioUrl)

        // runCatching turns the refusal into a value, so the test checks its message instead of
        // failing. Page 2 of the words is a locked bucket for this user.
        val refused = runCatching { service.fetchWords(user, page = 2) }.exceptionOrNull()
        assertEquals("该分组为会员专享，开通会员后可学习", refused?.message)
    }

    @Test
    fun samplesHoldTheModesCount() = runBlocking {
        val chars = service.fetchSample(user, CratSampleMode.Char)
        assertEquals(40, chars.items.size)
        // All 40 char texts are distinct, so the sample repeats no item.
        assertEquals(40, chars.items.map { it.text }.toSet().size)
        assertEquals(30, service.fetchSample(user, CratSampleMode.Word).items.size)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
