/*
 * Calls ApiClient against a stub server, signed in and as a guest, and checks the data it unwraps,
 * the HTTP error it raises and the server message it passes on.
 */
package top.solriza.yyp.core.network

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.testing.StubServerRule

/** ApiClient against the stub: the URL it builds, the headers it sends and the envelope it reads. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val seedSession = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun signedInRequestReachesThePathWithTheSessionAndScript() = runBlocking {
        // The provider chooses the content script that goes with the request.
        val client = ApiClient(contentScriptModeProvider = { ContentScriptMode.Traditional })
        val data = client.getApiResponse("/api/mpusers/getUser", session = seedSession)
            .requireJsonData("failed", "missing")
        assertEquals("seed-openid-1", data.getString("openid"))
        // X-Content-Script: cht makes the server answer in Traditional characters.
        assertEquals("粵語學習者", data.getString("nickname"))
    }

    @Test
    fun guestHeadersOnlyWhenAllowedAndServerMessagesReachTheUser() = runBlocking {
        val client = ApiClient()
        // With allowGuest the request succeeds and the envelope's code is 0; without it, the same
        // path raises a 401.
        assertEquals(0, client.getApiResponse("/api/checkins/summary", allowGuest = true).code)
        val refused = runCatching { client.getApiResponse("/api/checkins/summary") }.exceptionOrNull()
        assertTrue(refused is ApiHttpException && refused.statusCode == 401)

        // A failure inside the envelope does not throw here: the response carries the server's
        // code, and only requireJsonData raises.
        val failed = client.postApiResponse("/api/wechat-native-login", JSONObject().put("code", "c").put("appId", "x"))
        assertEquals(40013, failed.code)
        val error = runCatching { failed.requireJsonData("fallback", "missing") }.exceptionOrNull()!!
        // The server's message wins over the fallback text.
        assertEquals("invalid appid", apiUserVisibleErrorMessage(error, "fallback"))
    }
}
