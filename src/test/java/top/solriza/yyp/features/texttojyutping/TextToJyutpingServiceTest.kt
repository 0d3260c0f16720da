/*
 * Tests TextToJyutpingService end to end against a stub server, using the seed user's session.
 * Because StubServerRule is a per-test @Rule here, each test starts from fresh stub data. Most
 * tests call annotate first and pass its result to save, selectPin or exportResult, so those calls
 * depend on what annotate returns. The tests cover annotation into lines of tokens with candidate
 * readings and an access policy, the saved-text lifecycle, export caching and the daily export
 * quota, and the URL and filename helpers. failureOf turns a thrown exception into its message so
 * refusal texts can be compared directly.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule

@RunWith(RobolectricTestRunner::class)
class TextToJyutpingServiceTest {
    @get:Rule
    val server = StubServerRule()

    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    private val service = TextToJyutpingService()

    /**
     * Runs the suspend block to completion and returns the message of whatever it threw, or null
     * if it finished normally; runCatching sits outside runBlocking, so it catches anything the
     * coroutine throws.
     */
    private fun failureOf(block: suspend () -> Unit): String? =
        runCatching { runBlocking { block() } }.exceptionOrNull()?.message

    @Test
    fun annotateGivesLinesOfTokensWithCandidatesAndThePolicy() = runBlocking {
        val result = service.annotate("我哋去银行。\n你好", session)

        assertEquals(2, result.lines.size)
        // The token is found by its word, not by index, so the test does not depend on how the
        // line is split into tokens.
        val hang = result.lines[0].tokens.first { it.word == "行" }
        assertEquals("hong4", hang.primaryPin)
        assertTrue(hang.hasMultipleCandidates)
        // The line ends with the full stop 。, and that last token must not be playable.
        assertFalse(result.lines[0].tokens.last().isPlayable)
        assertEquals(10, result.accessPolicy.continuousPlayLimit)
        // exportQuota is nullable, hence the safe call; 3 is the seed user's remaining exports,
        // the same number that membersOnlyOptionsAndTheDailyQuotaAreRefused uses up.
        assertEquals(3, result.accessPolicy.exportQuota?.remaining)
    }

    @Test
    fun annotateOverTheNonMemberLengthGetsTheMembershipMessage() {
        // 301 is one character past the 300-character non-member limit named in the message; a
        // null session gets a separate login message instead.
        assertEquals("非会员单次最多注音 300 字，开通会员可注音更长的文本", failureOf { service.annotate("好".repeat(301), session) })
        assertEquals("请先登录后再使用长文注音", failureOf { service.annotate("好", null) })
    }

    @Test
    fun savedTextsAreListedReadUpdatedAndDeleted() = runBlocking {
        val result = service.annotate("行人", session)
        val saved = service.save(result, session)
        // The first page of 20 must hold exactly the one text just saved.
        assertEquals(listOf(saved.uuid), service.fetchSavedList(session, 1, 20).items.map { it.uuid })

        val token = result.lines[0].tokens[0]
        // selectPin gives the result with this token's reading set to haang4, and updateSaved
        // stores it under the same uuid.
        service.updateSaved(saved.uuid, result.selectPin(token, "haang4"), session)
        val detail = service.fetchSavedDetail(session, saved.uuid)
        // The saved title equals the annotated text.
        assertEquals("行人", detail.title)
        assertEquals("haang4", detail.result.lines[0].tokens[0].primaryPin)

        service.deleteSaved(session, saved.uuid)
        // After the delete the first page is empty, which shows the save above was the only stored
        // text.
        assertTrue(service.fetchSavedList(session, 1, 20).items.isEmpty())
    }

    @Test
    fun exportMakesAFileTheAppDownloadsAndListsOnce() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val first = service.annotate("你好", session)
        val payload = service.exportResult(first, TextToJyutpingExportSourceType, "", session)
        // The same annotation exported a second time comes back with cached set; the third export
        // uses a different text, so it produces a new file.
        val again = service.exportResult(first, TextToJyutpingExportSourceType, "", session)
        val other = service.exportResult(service.annotate("早晨", session), TextToJyutpingExportSourceType, "", session)

        assertFalse(payload.cached)
        assertTrue(again.cached)
        // Three export calls leave only two records, because the cached repeat does not add one.
        assertEquals(2, service.fetchExportRecords(session, 1, 20).items.size)
        // Two files saved under the same name must not share a cache entry.
        val file = prepareTextToJyutpingExportFile(context, payload.url, "export.png")
        val otherFile = prepareTextToJyutpingExportFile(context, other.url, "export.png")
        assertNotEquals(file, otherFile)
        // Checks the downloaded file's first four bytes; each signed Kotlin byte is masked with
        // 0xFF so it compares as an unsigned value.
        assertEquals(listOf(0x89, 0x50, 0x4E, 0x47), file.readBytes().take(4).map { it.toInt() and 0xFF })
    }

    @Test
    fun membersOnlyOptionsAndTheDailyQuotaAreRefused() = runBlocking {
        val result = service.annotate("你好", session)
        // Asking for format "pdf" is refused with the members-only message.
        assertEquals("“PDF 导出”是会员功能，开通会员后即可使用", failureOf {
            service.exportResult(result, TextToJyutpingExportSourceType, "", session, format = "pdf")
        })
        // The seed user starts with 3 exports left. These three use them all, so the fourth export
        // below is refused. The earlier refused pdf request therefore did not count, or the third
        // call here would already have failed.
        listOf("一", "二", "三").forEach {
            service.exportResult(service.annotate(it, session), TextToJyutpingExportSourceType, "", session)
        }
        assertEquals("今日导出次数已用完，开通会员每天可导出 20 次", failureOf {
            service.exportResult(result, TextToJyutpingExportSourceType, "", session)
        })
    }

    @Test
    fun relativeExportUrlsJoinTheDownloadHostWithOneSlash() {
        // A path under /files is appended to the download host as it is, while an /exports path
        // gets /files put in front of it.
        assertEquals("https://downloads.app.example/files/a.png", normalizeTextToJyutpingExportFileUrl("/files/a.png"))
        assertEquals("https://downloads.app.example/files/exports/a.png", normalizeTextToJyutpingExportFileUrl("/exports/a.png"))
        // Spaces and slashes in a filename both become underscores.
        assertEquals("a_b_c.png", safeTextToJyutpingExportFilename("a b/c.png"))
    }
}
