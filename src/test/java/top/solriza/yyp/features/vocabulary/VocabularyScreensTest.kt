/*
 * Renders the vocabulary notebook's screens (dashboard, category list, add, categories, word
 * collection and edit) against one stub server for the whole class, on a tall screen, using the
 * seed session from VocabularyServiceTest. Several tests first change the stub's data through
 * VocabularyService inside runBlocking, then compose a screen and check what it shows or which
 * callback it fires. Others read the data back through the service after a UI action. Because all
 * tests share the server, data one test adds or deletes stays for the rest.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The notebook's screens as the app's routes call them, against the stub. */
// A tall phone screen, so the lists' rows are laid out without scrolling.
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class VocabularyScreensTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    /**
     * Reused from VocabularyServiceTest, so both classes act as the same stub user.
     */
    private val session = VocabularyServiceTest.session

    private fun waitForText(text: String) {
        compose.waitUntil(timeoutMillis = 30_000) {
            // A substring match, so text inside longer labels also counts.
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun dashboardShowsCategoriesAndSearchesTheTypedText() {
        val searched = mutableListOf<String>()
        compose.setContent {
            VocabularyDashboardScreen(session, onBack = {}, onAddWord = {}, onOpenCategory = { _, _ -> }, onOpenSearch = { searched += it }, onOpenCategories = {})
        }
        waitForText("日常用语")
        compose.onNodeWithText("搜索生词").performTextInput("  虾饺  ")
        compose.onNodeWithText("✓").performClick()
        // The text typed with surrounding spaces reaches onOpenSearch trimmed, once ✓ is tapped.
        assertEquals(listOf("虾饺"), searched)
    }

    @Test
    fun categoryListAddsWithWordCategoryAndNameInOrder() {
        var opened: Triple<String, String, String>? = null
        compose.setContent {
            VocabularyListScreen(session, "uvc-seed-yumcha", "饮茶", onBack = {}, onOpenAdd = { w, c, n -> opened = Triple(w, c, n) }, onOpenSearch = {})
        }
        waitForText("结账")
        compose.onNodeWithContentDescription("添加生词").performClick()
        // The add icon inside a category passes an empty word, then the category uuid and its
        // name, in that order.
        assertEquals(Triple("", "uvc-seed-yumcha", "饮茶"), opened)
    }

    @Test
    fun loadMoreAppendsTheNextPage() {
        runBlocking {
            // Adds 20 entries, 词1 to 词20, with notes 第1条 to 第20条. That is enough to push the seed
            // words onto page 2.
            VocabularyService().createBatch(session, (1..20).map { VocabularyBatchInput("词$it", emptyList(), emptySet(), "第${it}条") })
        }
        compose.setContent {
            VocabularyListScreen(session, "ALL", "", onBack = {}, onOpenAdd = { _, _, _ -> }, onOpenSearch = {})
        }
        // 条 matches any of the new notes, so this waits for the first page.
        waitForText("条")
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("加载更多"))
        compose.onNodeWithText("加载更多").performClick()
        // Page 2 holds the seed words added before the twenty new ones.
        compose.waitUntil(timeoutMillis = 30_000) { runCatching { list.performScrollToNode(hasText("请人帮忙或道谢")) }.isSuccess }
        // Succeeds only if the first page's entries are still in the list after page 2 is
        // appended.
        list.performScrollToNode(hasText("第20条"))
    }

    @Test
    fun deletingAnEntryAsksFirst() {
        compose.setContent {
            // The uncategorized list, opened with the keyword 落雨 so only that entry shows.
            VocabularyListScreen(session, "UNCATEGORIZED", "", initialKeyword = "落雨", onBack = {}, onOpenAdd = { _, _, _ -> }, onOpenSearch = {})
        }
        waitForText("下雨")
        compose.onNodeWithContentDescription("删除").performClick()
        compose.onNodeWithText("确定从生词本删除“落雨”吗？").assertExists()
        // The delete icon only opens a confirmation naming the word; onFirst picks the first node
        // whose text is 删除, and after that click the empty-search message for 落雨 appears.
        compose.onAllNodesWithText("删除").onFirst().performClick()
        waitForText("没有找到“落雨”")
    }

    @Test
    fun addScreenSavesAndReportsWordsAlreadyInTheNotebook() {
        var saved = false
        compose.setContent {
            // The two lines of text become two words, 肠粉 and 早晨.
            VocabularyAddScreen(session, "肠粉\n早晨", "", "", "", onBack = {}, onOpenCategories = {}, onOpenDetail = {}, onSaved = { saved = true })
        }
        waitForText("coeng")
        compose.onNodeWithText("添加到生词本").performClick()
        waitForText("已在生词本中：早晨")
        // 肠粉 is saved with a non-blank jyutping in every segment, while 早晨 is reported as already
        // in the notebook.
        assertTrue(runBlocking { VocabularyService().fetchList(session, 1, 5, keyword = "肠粉") }.items.single().segments.all { it.jyutping.isNotBlank() })
        // onSaved is not called when part of the input was already present.
        assertEquals(false, saved)
    }

    @Test
    fun categoryPastTheUnpaidLimitLeadsToMembership() {
        runBlocking { (1..3).forEach { VocabularyService().createCategory(session, "分类$it") } }
        var openedVip = false
        compose.setContent { VocabularyCategoryScreen(session, onBack = {}, onOpenProfileVip = { openedVip = true }) }
        waitForText("分类3")
        compose.onNodeWithText("分类名称").performTextInput("第六个")
        // Index 1 is the second node labelled 新建分类.
        compose.onAllNodesWithText("新建分类")[1].performClick()
        waitForText("开通会员")
        compose.onNodeWithText("开通会员").performClick()
        // The membership action calls onOpenProfileVip.
        assertTrue(openedVip)
    }

    @Test
    fun wordCollectionAddsAWordWithItsPinyin() {
        var added: Pair<String, String>? = null
        compose.setContent { VocabularyDetailScreen(session, "vc-yumcha", "", onBack = {}, onOpenAdd = { w, p -> added = w to p }) }
        waitForText("去茶楼喝茶吃点心")
        compose.onAllNodesWithText("加入生词本").onFirst().performClick()
        // The first 加入生词本 in collection vc-yumcha passes 饮茶 and its reading jam2 caa4 to
        // onOpenAdd.
        assertEquals("饮茶" to "jam2 caa4", added)
    }

    @Test
    fun editingSavesTheNote() {
        // single() fails the test unless the keyword matches exactly one entry.
        val entry = runBlocking { VocabularyService().fetchList(session, 1, 5, keyword = "虾饺") }.items.single()
        var saved = false
        compose.setContent { VocabularyEditScreen(session, entry, onBack = {}, onSaved = { saved = true }) }
        compose.onNodeWithText("添加备注").performClick()
        // The note field is found by its placeholder text.
        compose.onNodeWithText("最多 50 个字").performTextInput("蒸点心")
        compose.onNodeWithText("保存").performClick()
        // Waits until onSaved runs, which shows the save finished before the note is read back.
        compose.waitUntil(timeoutMillis = 30_000) { saved }
        assertEquals("蒸点心", runBlocking { VocabularyService().fetchList(session, 1, 5, keyword = "虾饺") }.items.single().note)
    }

    @Test
    fun batchPlaybackIsCappedAndLockedForUnpaidUsers() {
        compose.setContent {
            VocabularyListScreen(session, "uvc-seed-daily", "日常用语", onBack = {}, onOpenAdd = { _, _, _ -> }, onOpenSearch = {})
        }
        waitForText("请人帮忙或道谢")
        // The unpaid cap shows as a 前 5 个 label.
        waitForText("前 5 个")
        // A narrow bar shows a settings icon, a wider one the settings text.
        compose.onNode(hasText("播放设置").or(hasContentDescription("播放设置"))).performClick()
        compose.onNodeWithText("自动滚动到正在播放的词").performClick()
        // For an unpaid user, tapping the auto-scroll option brings up the membership message
        // about continuous playback.
        waitForText("开通会员后可连播全部生词")
    }
}
