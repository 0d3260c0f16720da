package top.solriza.yyp.features.translate

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.testing.StubServerRule

/**
 * TranslateService against the stub, as the seed user (not a member) would use it: what the screen
 * test does not reach (the other direction, code 1001, code 1).
 */
@RunWith(RobolectricTestRunner::class)
class TranslateServiceTest {
    private val service = TranslateService()
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun translatesCantoneseToMandarin() = runBlocking {
        assertEquals("他们在哪里", service.translate(" 佢哋喺边度 ", TranslateDirection.CantoneseToMandarin, false, session))
    }

    @Test
    fun unpaidTranslationStopsAtTwentyCharacters() = runBlocking {
        assertFalse(service.fetchVipStatus(session))
        val tooLong = "我们现在去哪里吃饭我们现在去哪里吃饭我们现在"
        val error = runCatching { service.translate(tooLong, TranslateDirection.MandarinToCantonese, false, session) }
            .exceptionOrNull()
        // Code 1001 has the app's own message, not the server's.
        assertTrue(error is ApiException)
        assertEquals(AppStrings.get(R.string.media_6a0d4e2c4697), error?.message)
    }

    @Test
    fun favouriteIsSavedOnce() = runBlocking {
        val direction = TranslateDirection.MandarinToCantonese
        assertEquals(TranslateFavoriteSaveResult.Created, service.addFavorite("谢谢", "多谢", direction, session))
        // Code 1 from the server is a duplicate, not a failure.
        assertEquals(TranslateFavoriteSaveResult.Duplicated, service.addFavorite(" 谢谢", "多谢 ", direction, session))
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
