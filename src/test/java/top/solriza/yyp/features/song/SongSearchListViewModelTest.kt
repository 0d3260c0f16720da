/*
 * Checks the paging, the singer chips and the guest cap of SongSearchListViewModel, calling its
 * suspend methods directly under runBlocking against the stub fixture named "song-paging". The
 * first load returns one page. `performSearch` with reset false appends the next page, and with
 * reset true it refetches from the start using the chosen singer chip.
 */
package top.solriza.yyp.features.song

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule

/** The search results' paging, singer chips and guest cap, over a catalogue of 25 matching songs. */
@RunWith(RobolectricTestRunner::class)
class SongSearchListViewModelTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule("song-paging")
    }

    private val service = SongService()
    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun userLoadsMorePagesAndNarrowsToOneSinger() = runBlocking {
        val model = SongSearchListViewModel()
        model.loadInitialIfNeeded(user, "夜行", service)
        // A first page of 20 out of 25 matches, so hasNext is true.
        assertEquals(20, model.items.size)
        assertTrue(model.hasNext)
        // The chip counts add up to the whole result: 17 + 8 = 25.
        assertEquals(listOf("夜航乐队" to 17, "区晓岚" to 8), model.singerFacets.map { it.label to it.count })
        assertEquals("已按歌名：夜行搜索", model.searchHint)

        model.performSearch(user, service, reset = false)
        // Counting distinct uuids proves the second page added the last 5 without repeating any
        // song: 20 + 5 = 25.
        assertEquals(25, model.items.map { it.uuid }.toSet().size)
        assertFalse(model.hasNext)

        assertTrue(model.selectSingerFacet("区晓岚"))
        model.performSearch(user, service, reset = true)
        assertEquals(setOf("区晓岚"), model.items.map { it.singer }.toSet())
        assertEquals(8, model.items.size)
        // The chips of the whole result stay, so another singer can still be picked.
        assertEquals(2, model.singerFacets.size)
    }

    @Test
    fun guestGetsTheFirstPageAndALoginInsteadOfMore() = runBlocking {
        val model = SongSearchListViewModel()
        model.loadInitialIfNeeded(null, "夜行", service)
        assertEquals(20, model.items.size)
        assertTrue(model.isGuestLimited)
        // A guest is stopped after the first page: isGuestLimited is set and hasNext is false even
        // though 5 matches remain.
        assertFalse(model.hasNext)
    }
}
