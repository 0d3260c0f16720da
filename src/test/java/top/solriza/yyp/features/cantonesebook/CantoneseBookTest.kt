/*
 * Tests the Cantonese book feature end to end against one stub server. This covers the service
 * parsing sentences into Jyutping word groups, and the list screen routing free and members-only
 * books. It also covers detail-screen settings persisted through AudioContentSettingsStore,
 * playFromParagraph applying the chosen rate, and the recording controller keeping takes under
 * their own book. Takes and settings go through the application context, so they live in that
 * context's cache directory and store.
 */
package top.solriza.yyp.features.cantonesebook

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.features.audio.AudioContentPlaybackController
import top.solriza.yyp.features.audio.AudioContentSettingsStore
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class CantoneseBookTest {
    /**
     * Order 0 makes the media session rule the outer one, so its service is ready before the
     * hosted Compose content starts and is torn down after it.
     */
    @get:Rule(order = 0)
    val mediaSession = MediaSessionServiceRule()

    @get:Rule(order = 1)
    val compose = createHostedComposeRule()

    private val service = CantoneseBookService()

    @Test
    fun detailParsesSentencesIntoWordGroupsWithJyutping() = runBlocking {
        // The first book on page 1 is opened as a guest with the access token the list returned
        // for it.
        val book = service.fetchList(null, 1, 20).items.first()
        val detail = service.fetchDetail(null, book.uuid, book.accessToken)
        assertTrue(detail.isPlayable)
        val firstSentence = detail.paragraphs.first().sentences.first()
        assertEquals("你好！", firstSentence.mediaParagraph.plainText)
        // "你好！" splits into a word group holding two Jyutping syllables, followed by a separate
        // punctuation group.
        assertEquals(listOf("nei5", "hou2"), firstSentence.segments.first().words.map { it.pinyin })
        // A punctuation group keeps its mark as text, without a word to tap.
        assertTrue(firstSentence.segments[1].words.isEmpty())
        assertTrue(firstSentence.hasPlaybackRange)
        // Guests get a header promotion above the book list.
        assertEquals("开通会员，解锁全部读本", service.fetchListHeaderPromotion(null)?.title)
    }

    @Test
    fun bookListOpensBooksAndSendsMembersOnlyOnesToTheMembershipPage() {
        val opened = mutableListOf<String>()
        var vipOpened = 0
        compose.setContent {
            CantoneseBookListScreen(
                session = null,
                onBack = {},
                onOpenProductPath = { opened += it },
                onOpenProfileVip = { vipOpened++ },
                onRequireLogin = {},
            )
        }
        // Books load asynchronously, so the test waits for the first lesson title before tapping.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("第一课：打招呼")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("第一课：打招呼").performClick()
        // A free book opens its detail path with its access token appended. The fourth lesson must
        // be scrolled into view, and tapping it leads to the membership button instead of a path.
        assertTrue(opened.single().startsWith("/cantonese-book/detail?uuid=book-greetings&accessToken="))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("第四课：去餐厅"))
        compose.onNodeWithText("第四课：去餐厅").performClick()
        compose.onNodeWithText("开通会员").performClick()
        assertEquals(1, vipOpened)
    }

    @Test
    fun detailShowsReadAfterControlsOnceEnabledAndKeepsTheChosenRate() {
        compose.setContent {
            CantoneseBookDetailScreen(
                session = null,
                uuid = "book-greetings",
                accessToken = "",
                rubyReadingSizeSettings = RubyReadingSizeSettings.default,
                onBack = {},
                onOpenProfileVip = {},
            )
        }
        // The sentence count "共 4 句" only appears once the detail has loaded, so it serves as the
        // load signal.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("共 4 句")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("播放设置").performClick()
        compose.onNodeWithText("0.8x").performClick()
        compose.onNodeWithText("跟读练习").performClick()
        // A fresh store reads what the settings sheet saved, which proves that both the 0.8x rate
        // and the read-after switch were persisted rather than held in screen state.
        val store = AudioContentSettingsStore(ApplicationProvider.getApplicationContext())
        assertEquals(0.8f, store.loadCantoneseBookPlaybackRate())
        assertTrue(store.loadCantoneseBookReadAfterEnabled())
        // "听原声" appears once read-after is on; it can match more than one node, so only the first
        // is checked.
        compose.onAllNodesWithText("听原声")[0].assertExists()
    }

    @Test
    fun playingFromASentenceKeepsTheChosenRate() {
        // The detail is fetched up front so playFromParagraph can run without the screen. Starting
        // from sentence 1 must move the selection from -1 to 1 and carry the 0.8 rate state onto
        // the playback controller.
        val detail = mutableStateOf<CantoneseBookDetail?>(runBlocking { service.fetchDetail(null, "book-weather", "") })
        val playback = AudioContentPlaybackController()
        val selected = mutableIntStateOf(-1)
        val words = MediaSubtitleWordPlaybackController(ApplicationProvider.getApplicationContext<Application>()) {}
        playFromParagraph(
            CantoneseBookRecordingController(), {}, words, playback, detail, mutableStateOf(null), mutableStateOf(0.8f),
            selected, 1,
        )
        assertEquals(1, selected.intValue)
        assertEquals(0.8f, playback.playbackRate)
    }

    @Test
    fun aTakeStillRecordingWhenAnotherBookLoadsIsKeptUnderItsOwnBook() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val recording = CantoneseBookRecordingController()
        recording.load(context, "book-greetings")
        val startedAt = System.currentTimeMillis()
        recording.start(context, "book-greetings", 2)
        // Robolectric's recorder writes no file, so the take is put where the file name's time
        // can place it.
        for (time in startedAt..System.currentTimeMillis()) {
            File(context.cacheDir, "cantonese_book_book-greetings_2_$time.m4a").writeBytes(ByteArray(16))
        }
        // Loading another book must not list this take; reloading "book-greetings" finds it again
        // under sentence 2.
        recording.load(context, "book-weather")
        assertTrue(recording.records.isEmpty())
        recording.load(context, "book-greetings")
        assertTrue(recording.hasRecord(2))
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
