package top.solriza.yyp.features.translate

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
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.testing.StubServerRule

/** TranslateService against the stub, as the seed user (not a member) would use it. */
@RunWith(RobolectricTestRunner::class)
class TranslateServiceTest {
    private val service = TranslateService()
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun translatesBothWaysWithPrimaryAndBackup() = runBlocking {
        val toCantonese = TranslateDirection.MandarinToCantonese
        assertEquals("我哋而家去边度食饭？", service.translate(" 我们现在去哪里吃饭？ ", toCantonese, false, session))
        // The backup service words some answers differently.
        val primary = service.translate("你说什么", toCantonese, false, session)
        val backup = service.translate("你说什么", toCantonese, true, session)
        assertEquals("你讲乜嘢", primary)
        assertNotEquals(primary, backup)
        assertEquals("他们在哪里", service.translate("佢哋喺边度", TranslateDirection.CantoneseToMandarin, false, session))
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
        // What the user types is cut at 20 counted characters; punctuation and spaces do not count.
        val limited = TranslateInputLimiter.limitedText("你好，$tooLong", 20)
        assertEquals(20, TranslateInputLimiter.effectiveCount(limited))
        assertTrue(limited.startsWith("你好，我们"))
    }

    @Test
    fun speechIsMadeUntilTheDailyFreeLimit() = runBlocking {
        val settings = TranslatePlaybackSettings(rate = TranslateRate.Slower)
        val audioUrl = service.synthesizeSpeechAudioUrl("我哋食饭", TranslateLanguage.Cantonese, settings, false, session)
        val header = URL(audioUrl).openStream().use { String(it.readNBytes(4)) }
        assertEquals("RIFF", header)
        // The seed folder allows one free speech a day; the next is code 1002, a membership notice.
        val error = runCatching {
            service.synthesizeSpeechAudioUrl("我哋食饭", TranslateLanguage.Cantonese, settings, false, session)
        }.exceptionOrNull()
        assertEquals(TranslateMembershipLimit.defaultMessage, error?.message)
        assertTrue(TranslateMembershipLimit.isLimitMessage(error?.message.orEmpty()))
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
        val server = StubServerRule("translate-stub")
    }
}
