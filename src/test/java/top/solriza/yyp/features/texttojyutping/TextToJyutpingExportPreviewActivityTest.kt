/*
 * Exports an annotated sentence for a member through TextToJyutpingService against the
 * "texttojyutping-member" stub fixture. It then checks two outcomes: a desktop PDF downloads into
 * a real file and is recorded with its size preset, and an exported PNG renders in the preview
 * activity. `export` runs annotate and then exportResult, returning the payload whose URL and file
 * names both tests pass on.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule

/**
 * The PDF branch stops at the download here: PdfViewerFragment renders through the library's PDF
 * document service, which Robolectric does not bind (it hands the viewer a null binder), so it
 * cannot host the viewer itself.
 */
@RunWith(RobolectricTestRunner::class)
class TextToJyutpingExportPreviewActivityTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule("texttojyutping-member")
    }

    /**
     * An empty compose rule sets no content itself; it finds the compose UI of the activity that
     * ActivityScenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val member = AuthSession("member-openid-1", "member-token-1", "", "", "wechat")
    private val service = TextToJyutpingService()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun export(format: String, size: String) = runBlocking {
        service.exportResult(service.annotate("我哋讲广东话", member), TextToJyutpingExportSourceType, "", member, format, size)
    }

    @Test
    fun aMembersDesktopPdfIsMadeAndDownloadedForTheViewer() {
        val payload = export("pdf", "desktop")
        // Downloads the exported URL into a local file, which is the input the PDF viewer would be
        // given.
        val file = runBlocking { prepareTextToJyutpingExportFile(context, payload.url, payload.displayFilename) }

        // Every PDF file begins with the bytes "%PDF", so this proves a real PDF was downloaded
        // rather than an error body.
        assertEquals("%PDF", file.readBytes().take(4).map { it.toInt().toChar() }.joinToString(""))
        // The first export record carries the "desktop" preset passed to exportResult.
        assertEquals("desktop", runBlocking { service.fetchExportRecords(member, 1, 20) }.items.first().sizePreset)
    }

    @Test
    fun anExportedImageShowsInThePreview() {
        val payload = export("png", "phone")
        // The sentence is passed as the preview's text, and the image later shows up under it as
        // its content description.
        val intent = TextToJyutpingExportPreviewActivity.createIntent(context, "我哋讲广东话", payload.url, "png", payload.filename)
        ActivityScenario.launch<TextToJyutpingExportPreviewActivity>(intent).use {
            compose.waitUntil(30_000) {
                compose.onAllNodesWithContentDescription("我哋讲广东话").fetchSemanticsNodes().isNotEmpty()
            }
            // "无法预览" is the preview's failure text, so its absence shows the image loaded.
            assertTrue(compose.onAllNodesWithText("无法预览").fetchSemanticsNodes().isEmpty())
        }
    }
}
