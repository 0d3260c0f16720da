/*
 * Checks the saved-records screens against a stub server that is started anew for every test.
 * Records are created through the real TextToJyutpingService before the screen is shown. The list
 * opens a record's detail and deletes a record after a confirm. A saved record's detail exports
 * with that record as the source. The export records screen opens the preview activity and shares
 * the file through a chooser. Each outcome is verified against the service or against the
 * activities that Robolectric records as started.
 */
package top.solriza.yyp.features.texttojyutping

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

// Tall enough for the export sheet to fit on screen.
@Config(qualifiers = "w360dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class TextToJyutpingSavedScreensTest {
    @get:Rule
    val server = StubServerRule()

    @get:Rule
    val compose = createHostedComposeRule()

    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    private val service = TextToJyutpingService()
    private val opened = mutableListOf<String>()

    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Annotates and saves the text before the screen exists, returning the saved record with its
     * uuid.
     */
    private fun saved(text: String) = runBlocking { service.save(service.annotate(text, session), session) }

    @Test
    fun savedListOpensAnItemAndDeletesOneAfterTheConfirm() {
        val kept = saved("你好")
        saved("早晨")
        compose.setContent { TextToJyutpingSavedListScreen(session = session, onBack = {}, onOpenDetail = { opened += it }) }
        compose.waitForText("早晨")

        compose.onNodeWithText("你好").performClick()
        // A left swipe asks for confirmation instead of deleting at once.
        compose.onNodeWithText("早晨").performTouchInput { swipeLeft() }
        compose.onNodeWithText("确定删除这条注音吗？").assertExists()
        // onNode needs exactly one match, so the matcher picks out the clickable "删除" among nodes
        // with that text.
        compose.onNode(hasText("删除") and hasClickAction()).performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("早晨").fetchSemanticsNodes().isEmpty() }

        assertEquals(listOf("/text-to-jyutping/detail?uuid=${kept.uuid}"), opened)
        // Only the kept record remains on the server. Because this test's stub is fresh, no other
        // saved record exists for the session.
        assertEquals(listOf(kept.uuid), runBlocking { service.fetchSavedList(session, 1, 20) }.items.map { it.uuid })
    }

    @Test
    fun savedDetailExportsAsThatRecord() {
        val record = saved("银行")
        compose.setContent {
            TextToJyutpingSavedDetailScreen(
                session = session,
                uuid = record.uuid,
                pinyinScheme = RubyPinyinScheme.JYUTPING,
                rubyDisplayStyle = RubyTokenDisplayStyle.ANNOTATED,
                rubyReadingSizeSettings = RubyReadingSizeSettings.default,
                onBack = {},
                onOpenRecord = { opened += it },
            )
        }
        compose.waitForText("导出")
        compose.onNodeWithText("导出").performClick()
        compose.onNodeWithText("开始导出").performClick()
        compose.waitForText("导出完成")

        val exported = runBlocking { service.fetchExportRecords(session, 1, 20) }.items.single()
        // The export's sourceId is the saved record's uuid, which ties the export to that record.
        assertEquals(record.uuid, exported.sourceId)
    }

    @Test
    fun exportRecordsOpenThePreviewAndShareTheFile() {
        // Format and size are left out, so exportResult's defaults apply.
        runBlocking { service.exportResult(service.annotate("你好", session), TextToJyutpingExportSourceType, "", session) }
        compose.setContent { TextToJyutpingExportRecordListScreen(session = session, onBack = {}) }
        compose.waitForText("打开")
        val application = shadowOf(ApplicationProvider.getApplicationContext<Application>())

        compose.onNodeWithText("打开").performClick()
        assertEquals(TextToJyutpingExportPreviewActivity::class.java.name, application.nextStartedActivity.component?.className)
        compose.onNodeWithText("分享").performClick()
        // Sharing starts its activity asynchronously, so the test polls the shadow until one is
        // queued.
        compose.waitUntil(30_000) { application.peekNextStartedActivity() != null }

        // The started intent is a chooser, and the send intent it wraps is carried in
        // EXTRA_INTENT.
        val send = application.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is shared as a content URI from this FileProvider authority, not as a file
        // path.
        assertEquals("top.solriza.yyp.fileprovider", stream.authority)
        // Without the read grant, the receiving app could not open the shared URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
