package top.solriza.yyp.features.song

import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule

/** SongService against the stub: lyrics and their gates, and the spoken audio of a line. */
@RunWith(RobolectricTestRunner::class)
class SongServiceTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val service = SongService()
    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun lyricsComeWithJyutpingAndMembersOnlyLinesAreLockedForAnUnpaidUser() = runBlocking {
        val song = service.fetchDetail(user, "song-0004")
        assertEquals(listOf("背", "bui3"), song.lyrics[0].tokens[0].let { listOf(it.text, it.pinyin) })
        assertFalse(isLineLocked(1, song))
        assertTrue(isLineLocked(2, song))

        // Punctuation has no jyutping: it reads as blank, so it plays nothing, not "null.mp3".
        val comma = service.fetchDetail(user, "song-0006").lyrics[3].tokens.first { it.text == "，" }
        assertEquals("", comma.pinyin)

        val refused = runCatching { service.fetchDetail(null, "song-0004") }.exceptionOrNull()
        assertEquals("登录后即可使用此功能。", refused?.message)
    }

    @Test
    fun eachLineIsSpokenAsItsOwnAudio() = runBlocking {
        val lines = service.fetchDetail(user, "song-0002").lyrics
        val first = requireNotNull(lines[0].syntheticSpeechRequest)
        val second = requireNotNull(lines[1].syntheticSpeechRequest)
        assertEquals("female", first.voice)
        // The cache key tells the lines apart, so one line's audio is never served for another.
        assertNotEquals(first.localCacheKey, second.localCacheKey)

        val url = service.syntheticSpeechAudioUrl(user, first)
        val audio = URL(url).openStream().use { it.readBytes() }
        assertEquals("RIFF", String(audio, 0, 4))
        assertNotEquals(url, service.syntheticSpeechAudioUrl(user, second))
    }
}
