/*
 * Drives the text-to-jyutping input and result screens against a stub server that is started anew
 * for every test. One test checks that the input screen trims the text it hands on. The others
 * render the result for a short text, wait for "保存" to show the annotation loaded, then work
 * through picking a reading, replacing a word and editing the source, exporting, and the
 * members-only export gate. Navigation and source edits are captured in `opened` and `edited`. The
 * saved reading and the launched preview activity are checked directly.
 */
package top.solriza.yyp.features.texttojyutping

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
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
class TextToJyutpingResultScreenTest {
    /**
     * A plain rule rather than a class rule, so every test gets a fresh stub.
     */
    @get:Rule
    val server = StubServerRule()

    @get:Rule
    val compose = createHostedComposeRule()

    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    private val opened = mutableListOf<String>()
    private val edited = mutableListOf<String>()

    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun showResult(text: String) {
        compose.setContent {
            TextToJyutpingResultScreen(
                session = session,
                initialText = text,
                pinyinScheme = RubyPinyinScheme.JYUTPING,
                rubyDisplayStyle = RubyTokenDisplayStyle.ANNOTATED,
                rubyReadingSizeSettings = RubyReadingSizeSettings.default,
                sourceEditPrompt = TextToJyutpingSourceEditPrompt.EditAction,
                onBackToInput = {},
                onOpenRecord = { opened += it },
                onEditSource = { edited += it },
            )
        }
        // "保存" appears only once the annotation has loaded, so every test starts from a ready
        // result.
        compose.waitForText("保存")
    }

    @Test
    fun inputHandsTheTrimmedTextToTheResult() {
        compose.setContent { TextToJyutpingInputScreen(initialText = "", onBack = {}, onOpenResult = { opened += it }) }
        compose.onNode(hasSetTextAction()).performTextInput("  我哋去银行  ")
        compose.onNodeWithText("开始注音").performClick()
        // The two leading and two trailing spaces are stripped before the text is handed on.
        assertEquals(listOf("我哋去银行"), opened)
    }

    @Test
    fun aPickedReadingIsSavedAndTheDialogOpensTheRecord() {
        showResult("银行")
        // A long press on a token opens its reading choices. "行" offers "haang4" among them.
        compose.onNodeWithContentDescription("行").performTouchInput { longClick() }
        compose.onNodeWithText("haang4").performClick()
        compose.onNodeWithText("保存").performClick()
        compose.waitForText("保存成功")
        compose.onNodeWithText("查看详情").performClick()

        // The dialog's path ends in "uuid=<id>", and the id is cut out of it to fetch the saved
        // record.
        val uuid = opened.single().substringAfter("uuid=")
        val detail = runBlocking { TextToJyutpingService().fetchSavedDetail(session, uuid) }
        // Token 1 of "银行" is "行", and it was saved with the picked reading as its primary one.
        assertEquals("haang4", detail.result.lines[0].tokens[1].primaryPin)
    }

    @Test
    fun aReplacedWordIsAnnotatedAgainAndTheSourceCanBeEdited() {
        showResult("银行")
        compose.onNodeWithContentDescription("行").performTouchInput { longClick() }
        compose.onNodeWithText("修改文字").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("人")
        compose.onNodeWithText("替换").performClick()
        compose.onNodeWithContentDescription("人").assertExists()

        compose.onNodeWithText("修改原文").performClick()
        // onEditSource receives "银行", the text the screen was opened with.
        assertEquals(listOf("银行"), edited)
    }

    @Test
    fun anExportedImageOpensInThePreview() {
        showResult("你好")
        compose.onNodeWithText("导出").performClick()
        compose.onNodeWithText("开始导出").performClick()
        compose.waitForText("导出完成")
        compose.onNodeWithText("打开文件").performClick()

        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow application.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(TextToJyutpingExportPreviewActivity::class.java.name, started.component?.className)
        // The preview is given a URL on this test's stub server.
        assertTrue(TextToJyutpingExportPreviewArgs.fromIntent(started).normalizedUrl.startsWith(server.baseUrl))
    }

    @Test
    fun membersOnlyExportOptionsPromptForMembership() {
        showResult("你好")
        compose.onNodeWithText("导出").performClick()
        // For the seed user, choosing PDF brings up the membership prompt instead of selecting the
        // format.
        compose.onNodeWithText("PDF").performClick()
        compose.onNodeWithText("开通会员").performClick()
        assertEquals(listOf(TextToJyutpingMembershipPath), opened)
    }
}
