/*
 * Drives VocabularyService over HTTP against one stub server that the whole class shares, so the
 * notebook keeps every write for the rest of the run. Each test reads and writes its own words
 * (饮茶, 点解, 落雨, 落大雨), and the counting test compares two reads taken at the same moment, so the
 * checks hold in any test order. Most calls send the seeded session; the guest and error cases
 * pass null.
 */
package top.solriza.yyp.features.vocabulary

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.testing.StubServerRule

/** VocabularyService against the stub: the notebook's reads and writes, and the rules on them. */
@RunWith(RobolectricTestRunner::class)
class VocabularyServiceTest {
    /**
     * A class rule has to be static, so the server and the session live here and serve every test.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()

        val session = AuthSession(openid = "seed-openid-1", token = "seed-token-1", nickname = "", avatar = "", loginType = "wechat")
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own service over the shared
     * server.
     */
    private val service = VocabularyService()

    @Test
    fun dashboardCountsTheNotebookAndListsItsCategories() = runBlocking {
        val dashboard = service.fetchDashboard(session)
        // The total is compared with a single page of 50 under "ALL", so this holds only while the
        // notebook has at most 50 entries.
        assertEquals(service.fetchList(session, 1, 50, category = "ALL").items.size, dashboard.stats.total)
        val quick = dashboard.quickCategories.map { it.uuid }
        assertEquals("ALL", quick.first())
        assertTrue(quick.containsAll(listOf("uvc-seed-yumcha", "uvc-seed-daily")))
    }

    @Test
    fun addingWordsReportsTheOnesThatDidNotGoIn() = runBlocking {
        // Four inputs: 饮茶 twice, 早晨, which is already in the notebook, and a ten-character word.
        // Only the first 饮茶 goes in (count 1), 早晨 lands in existingWords, and the second 饮茶 lands
        // in duplicateWords. The long word is in neither list and not counted.
        val result = service.createBatch(
            session,
            listOf("饮茶", "早晨", "饮茶", "一二三四五六七八九十百").map { VocabularyBatchInput(it, emptyList(), emptySet(), "") },
        )
        assertEquals(1, result.successCount)
        // isSuccess is false because not every word went in, even though one did.
        assertFalse(result.isSuccess)
        assertEquals(listOf("早晨"), result.existingWords)
        assertEquals(listOf("饮茶"), result.duplicateWords)
        assertTrue(result.displayMessage().contains("早晨"))
        // The stub fills in the readings the app did not send.
        val added = service.fetchList(session, 1, 20, keyword = "饮茶").items.single()
        assertEquals(listOf("jam2", "caa4"), added.segments.map { it.jyutping })
    }

    @Test
    fun statusFilterAndStatsFollowAStatusChange() = runBlocking {
        val entry = service.fetchList(session, 1, 20, keyword = "点解").items.single()
        // Stats are read before the change, so the mastered count must rise by exactly one.
        val before = service.fetchStats(session, "uvc-seed-daily")
        service.updateStatus(session, entry.uuid, VocabularyEntry.STATUS_MASTERED)
        // The arguments are positional: the MASTERED filter's API status, then the category.
        val mastered = service.fetchList(session, 1, 20, VocabularyFilter.MASTERED.apiStatus, "uvc-seed-daily").items
        assertTrue(mastered.any { it.uuid == entry.uuid })
        assertEquals(before.masteredCount + 1, service.fetchStats(session, "uvc-seed-daily").masteredCount)
    }

    @Test
    fun editingAnEntrySavesWordCategoriesAndNote() = runBlocking {
        val entry = service.fetchList(session, 1, 20, keyword = "落雨").items.single()
        // Segments are sent empty, and the set replaces the entry's categories with the daily one
        // alone.
        service.updateEntry(session, entry.copy(word = "落大雨", segments = emptyList(), note = "下大雨"), setOf("uvc-seed-daily"))
        val saved = service.fetchList(session, 1, 20, category = "uvc-seed-daily", keyword = "落大雨").items.single()
        assertEquals("下大雨", saved.note)
        assertEquals(listOf("日常用语"), saved.categories.map { it.name })
        // Deleting the edited entry takes its word out of the shared notebook again.
        service.deleteEntry(session, saved.uuid)
        assertTrue(service.fetchList(session, 1, 20, keyword = "落大雨").items.isEmpty())
    }

    @Test
    fun pagesFollowEachOther() = runBlocking {
        val first = service.fetchList(session, 1, 3, category = "ALL")
        val second = service.fetchList(session, 2, 3, category = "ALL")
        assertTrue(first.hasNext)
        // The two pages share no uuid, and hasNext on page one requires more than three entries.
        assertTrue(first.items.map { it.uuid }.intersect(second.items.map { it.uuid }.toSet()).isEmpty())
        assertFalse(first.access.isVip)
    }

    @Test
    fun wordCollectionDetailIsAnnotatedWithJyutping() = runBlocking {
        // A word collection's detail is read with no session at all.
        val detail = service.fetchDetail(null, "vc-yumcha")
        assertEquals("饮茶常用语", detail.name)
        assertEquals("jam2 caa4", detail.items.first().pinyinForNotebook)
        try {
            service.fetchDetail(null, "missing")
            error("a missing collection should fail")
        } catch (error: Exception) {
            // vocabularyIsNotFoundError is what tells a missing collection apart from other
            // failures.
            assertTrue(vocabularyIsNotFoundError(error))
        }
    }

    @Test
    fun aSessionIsRequired() = runBlocking {
        try {
            service.fetchList(null, 1, 20)
            error("no session should fail")
        } catch (error: ApiException) {
            // The only check is that the exception carries a non-blank message.
            assertTrue(error.message.orEmpty().isNotBlank())
        }
    }
}
