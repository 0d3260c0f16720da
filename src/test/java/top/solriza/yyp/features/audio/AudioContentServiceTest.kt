/*
 * Calls AudioContentService directly, inside runBlocking, against the stub server's seeded
 * daily_voice items. A null session stands for a guest and the seed session for a signed-in user.
 * The tests cover list filters, the one-page limit for guests, item access tokens on details,
 * members-only locking, favourite toggling, and how AudioContentListViewModel reports paging for
 * guests and users.
 */
package top.solriza.yyp.features.audio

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

@RunWith(RobolectricTestRunner::class)
class AudioContentServiceTest {
    private val service = AudioContentService()
    /**
     * Openid and token match the stub server's seeded user; the empty strings fill the remaining
     * constructor fields.
     */
    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun listFiltersBySpeechRateAndTagAndGuestsGetOnePage() = runBlocking {
        val query = AudioContentListQuery(category = "daily_voice")
        // Filters narrow together: speechRate "slow" alone leaves two items, and adding tag "food"
        // leaves only "买餸".
        val slow = service.fetchList(null, query.copy(speechRate = "slow"), 1, 10)
        assertEquals(listOf("搭地铁", "买餸"), slow.items.map { it.title })
        assertTrue(slow.items.all { it.speechRateLabel == "慢速" })
        assertEquals(listOf("买餸"), service.fetchList(null, query.copy(speechRate = "slow", tag = "food"), 1, 10).items.map { it.title })

        // With a page size of 2, a guest gets page 1 with hasNext set, but asking for page 2
        // raises ApiException. The same page 2 succeeds for the signed-in user and is not marked
        // as guest.
        val firstPage = service.fetchList(null, query, 1, 2)
        assertTrue(firstPage.isGuest && firstPage.hasNext)
        val failure = runCatching { service.fetchList(null, query, 2, 2) }.exceptionOrNull()
        assertTrue(failure is ApiException)
        assertFalse(service.fetchList(user, query, 2, 2).isGuest)
    }

    @Test
    fun detailChecksTheItemTokenAndLocksMembersOnlyAudio() = runBlocking {
        val item = service.fetchList(null, AudioContentListQuery(category = "daily_voice"), 1, 10).items
            .first { it.uuid == "voice-market" }
        // A guest opens the detail with the access token that came with the list item; a token
        // that does not match raises ApiException.
        val detail = service.fetchDetail(null, item.uuid, item.accessToken)
        assertTrue(detail.isPlayable)
        val firstLine = detail.article.first()
        assertEquals("老板，啲菜几多钱一斤？", firstLine.plainText)
        // The first word of the first segment carries its Jyutping in the pinyin field.
        assertEquals("lou5", firstLine.segments.first().words.first().pinyin)
        assertTrue(firstLine.hasPlaybackRange)

        assertTrue(runCatching { service.fetchDetail(null, item.uuid, "not-the-token") }.exceptionOrNull() is ApiException)
        // "voice-rain" is members-only, so even with the seed session and no token it comes back
        // with needVip set, playback off and shadowing off.
        val locked = service.fetchDetail(user, "voice-rain")
        assertTrue(locked.needVip && !locked.isPlayable && !locked.isShadowingAvailable)
    }

    @Test
    fun favouriteIsAddedAndRemovedForTheSignedInUser() = runBlocking {
        // toggleFavorite takes the current state and returns the new one, so the fetched state
        // goes in first. Toggling the returned state again removes the favourite, and toggling
        // with no session raises ApiException.
        val added = service.toggleFavorite(user, "voice-mtr", service.fetchFavoriteState(user, "voice-mtr"))
        assertTrue(added.isFavorite)
        assertEquals(added, service.fetchFavoriteState(user, "voice-mtr"))
        assertFalse(service.toggleFavorite(user, "voice-mtr", added).isFavorite)
        assertFalse(service.fetchFavoriteState(user, "voice-mtr").isFavorite)
        assertTrue(runCatching { service.toggleFavorite(null, "voice-mtr", added) }.exceptionOrNull() is ApiException)
    }

    @Test
    fun listViewModelAsksGuestsToLogInForTheNextPage() = runBlocking {
        val query = AudioContentListQuery(category = "daily_voice")
        val guestList = AudioContentListViewModel()
        // With a page size of 2, the guest's loadMore returns RequiresLogin and keeps its 2 items.
        // The user's loadMore fetches the remaining 2 and returns Finished, giving 4.
        guestList.loadInitialIfNeeded(null, query, service, 2)
        assertEquals(AudioContentListLoadMoreResult.RequiresLogin, guestList.loadMore(null, query, service, 2))
        assertEquals(2, guestList.items.size)

        val userList = AudioContentListViewModel()
        userList.loadInitialIfNeeded(user, query, service, 2)
        assertEquals(AudioContentListLoadMoreResult.Finished, userList.loadMore(user, query, service, 2))
        assertEquals(4, userList.items.size)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
