/*
 * Uploads recorded readings through CheckinSubmitService and checks them through CheckinService
 * against the stub server. The first test follows one upload into the readings list and my
 * records, deletes it, then fills the daily submission limit. The second test checks the messages
 * for empty and oversized files. Recordings are temp files of a chosen byte size.
 */
package top.solriza.yyp.features.checkin

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.features.checkin.CheckinServiceTest.Companion.TodayUuid
import top.solriza.yyp.features.checkin.CheckinServiceTest.Companion.seedSession
import top.solriza.yyp.testing.StubServerRule

@RunWith(RobolectricTestRunner::class)
class CheckinSubmitServiceTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val service = CheckinService()

    /**
     * Writes a temp .m4a file holding bytes counting up from 0 (wrapping past 127) and returns its
     * path.
     */
    private fun recording(bytes: Int): String =
        File.createTempFile("checkin", ".m4a").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }.path

    @Test
    fun uploadedReadingShowsInTheListAndMyRecordsUntilDeletedAndTheDailyLimitHolds() = runBlocking {
        // 4000 bytes are uploaded with a 3200 ms duration; the stored file path starts with the
        // uploader's openid under "checkin/".
        val result = CheckinSubmitService().submit(seedSession, TodayUuid, recording(4000), 3200)
        assertTrue(result.tempFile.startsWith("checkin/seed-openid-1_"))

        val readings = service.fetchUserSubmissions(seedSession, TodayUuid, 1)
        val mine = readings.items.single { it.isCurrentUser }
        assertEquals(result.uuid, readings.submissionUuid)
        assertEquals(3200, mine.durationMilliseconds)
        // The reading's sound URL ends with "/files/" followed by that stored path.
        assertTrue(mine.sound.endsWith("/files/${result.tempFile}"))
        assertTrue(service.fetchMyCheckins(seedSession, 1).items.any { it.submissionUuid == result.uuid && it.checkinUuid == TodayUuid })

        service.deleteSubmission(seedSession, result.uuid)
        assertFalse(service.fetchUserSubmissions(seedSession, TodayUuid, 1).isSubmitted)

        // The deleted reading does not count toward the limit: three more uploads succeed and the
        // fourth is refused with the daily-limit message.
        repeat(3) { CheckinSubmitService().submit(seedSession, TodayUuid, recording(2000), 1000) }
        val overLimit = runCatching { CheckinSubmitService().submit(seedSession, TodayUuid, recording(2000), 1000) }.exceptionOrNull()
        assertEquals("今天的打卡次数已达上限", (overLimit as ApiException).message)
    }

    @Test
    fun emptyOrOversizedRecordingsAreRefusedBeforeUploading() {
        // runBlocking sits inside runCatching so the exception from submit is captured. A 0-byte
        // file and a file one byte over 5 MiB each get their own message.
        val empty = runCatching { runBlocking { CheckinSubmitService().submit(seedSession, TodayUuid, recording(0), 0) } }
        val oversized = runCatching { runBlocking { CheckinSubmitService().submit(seedSession, TodayUuid, recording(5 * 1024 * 1024 + 1), 0) } }
        assertEquals("录音文件为空", empty.exceptionOrNull()?.message)
        assertEquals("录音文件超过 5MB，请缩短后再提交", oversized.exceptionOrNull()?.message)
    }
}
