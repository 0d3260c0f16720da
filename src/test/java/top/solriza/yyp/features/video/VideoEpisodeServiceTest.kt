/*
 * Calls VideoEpisodeService against a stub server shared by the whole class, both as a guest (null
 * session) and as the seed user, who is not a member. It checks how an episode detail carries
 * subtitle words, translations, tags and the media location. It also checks that VIP episodes stay
 * locked unless the matching per-episode access token is passed, and the favourite add, lookup and
 * delete round trip.
 */
package top.solriza.yyp.features.video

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

/** VideoEpisodeService against the stub, as a guest and as the seed user (not a member). */
@RunWith(RobolectricTestRunner::class)
class VideoEpisodeServiceTest {
    private val service = VideoEpisodeService()
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun detailCarriesRubySubtitlesTranslationsAndTheMediaUnderTheStaticBase() = runBlocking {
        val detail = service.fetchDetail(null, "ep-jam-caa")
        assertTrue(detail.isGuest)
        assertTrue(detail.isPlayable)
        // A relative source is joined to the base with one slash.
        assertEquals("${server.baseUrl}/files/video/ep-jam-caa.mp4", detail.videoSource)
        // Tag labels arrive in this order.
        assertEquals(listOf("饮食", "日常"), detail.tags.map { it.label })
        val line = detail.article.first()
        assertEquals("我们一起去喝早茶吧！", line.translation)
        assertEquals("我哋一齐去饮茶啦！", line.plainText)
        val words = line.segments.flatMap { it.words }
        // Words are flattened across all segments in order; the first two carry ngo5 and dei6.
        assertEquals(listOf("ngo5", "dei6"), words.take(2).map { it.pinyin })
        // The first segment's annotationText is 我们.
        assertEquals("我们", line.segments.first().annotationText)
        assertTrue(detail.episodes.size > 1)
    }

    @Test
    fun vipEpisodesStayLockedUnlessTheRequestCarriesTheirAccessToken() = runBlocking {
        val locked = service.fetchDetail(session, "ep-siu-baa")
        assertTrue(locked.needVip)
        assertFalse(locked.isPlayable)
        // A locked episode is not playable, and its playableSource is an empty string.
        assertEquals("", locked.playableSource)
        assertTrue(service.fetchDetail(session, "ep-maai-saam").needVip)
        val trial = service.fetchDetail(session, "ep-maai-saam", "trial-maai-saam")
        // trial-maai-saam unlocks ep-maai-saam, which is locked without it.
        assertFalse(trial.needVip)
        assertTrue(trial.isPlayable)
        val wrongToken = runCatching { service.fetchDetail(session, "ep-siu-baa", "trial-maai-saam") }
        // The same token used for a different episode makes the call throw ApiException rather
        // than return a locked detail.
        assertTrue(wrongToken.exceptionOrNull() is ApiException)
    }

    @Test
    fun favouriteIsAddedFoundAndRemovedForTheUser() = runBlocking {
        assertFalse(service.fetchFavoriteState(session, "ep-gaai-si").isFavorite)
        val added = service.addFavorite(session, "ep-gaai-si")
        assertTrue(added.isFavorite)
        // The add result equals a fresh lookup, so its favoriteId is the one deleteFavorite takes.
        assertEquals(added, service.fetchFavoriteState(session, "ep-gaai-si"))
        service.deleteFavorite(session, added.favoriteId)
        assertFalse(service.fetchFavoriteState(session, "ep-gaai-si").isFavorite)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
