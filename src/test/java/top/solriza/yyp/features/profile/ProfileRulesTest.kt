/*
 * Unit checks of profile rules that need no UI: how the entry configuration decides the redeem
 * entry, how order amounts are scaled and formatted per store, and how the account deletion code
 * is cleaned. It also checks that deleteAccount without a session fails with the
 * shell_9a88931d208d message.
 */
package top.solriza.yyp.features.profile

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@RunWith(AndroidJUnit4::class)
class ProfileRulesTest {
    @Test
    fun theAndroidChannelSwitchDecidesTheRedeemEntry() {
        val json = JSONObject("""{"showRedeemEntry":true,"showRedeemEntryByChannel":{"ALL":true,"android":false}}""")
        // The android channel's false wins over both the top-level true and the ALL true.
        assertFalse(ProfileEntryConfiguration.fromJson(json).showRedeemEntry)
        // Without JSON the configuration falls back to showing the redeem entry.
        assertTrue(ProfileEntryConfiguration.fromJson(null).showRedeemEntry)
    }

    @Test
    fun orderAmountsAreScaledByTheirStore() {
        // Only the trade number, the amount and the currency vary; the trade number's prefix picks
        // the store.
        fun amount(outTradeNo: String, amount: Int, currency: String = "") =
            MembershipOrderItem("", "", amount, "", "", outTradeNo, "paid", currency, "").amountText
        // 1800 with a wx prefix is read in hundredths: 18.00 yuan.
        assertEquals("¥18.00", amount("wx123", 1800))
        // With an IAP_ prefix 1990 is read in thousandths: 1.99, shown as US$ from "usd".
        assertEquals("US$1.99", amount("IAP_1", 1990, "usd"))
        // With a gplay_ prefix 1990000 is read in millionths: also 1.99; upper- and lower-case
        // currency both give US$.
        assertEquals("US$1.99", amount("gplay_1", 1990000, "USD"))
    }

    @Test
    fun theDeletionCodeKeepsFourDigitsAndNoSessionAsksNothing() {
        // "12a345" loses the letter to become "12345", then keeps the first four digits: "1234".
        assertEquals("1234", sanitizeAccountDeleteVerificationCode("12a345"))
        // With no session the call fails with that message.
        val failure = runCatching { runBlocking { ProfileService().deleteAccount(null) } }.exceptionOrNull()
        assertEquals(AppStrings.get(R.string.shell_9a88931d208d), failure?.message)
    }
}
