/*
 * Runs AuthService's WeChat, Apple, developer and Huawei logins against a stub server and checks
 * the session each one returns or the error each refusal raises. The WeChat test also saves its
 * session to AuthSessionStore, reads it back and clears it. Calls expected to fail are wrapped in
 * runCatching, so the test can compare the exception or its message.
 */
package top.solriza.yyp.core.auth

import androidx.test.core.app.ApplicationProvider
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.testing.StubServerRule

/** The native logins against the stub, and the session store they end in. */
@RunWith(RobolectricTestRunner::class)
class AuthServiceTest {
    /**
     * JUnit reads a ClassRule only from a static member, hence the companion and JvmStatic; one
     * stub serves every test of the class.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val service = AuthService()

    @Test
    fun wechatCodeGivesASessionThatTheStoreKeepsUntilLogout() = runBlocking {
        // This first use of the code succeeds; the second call below reuses the same code.
        val session = service.loginWithWechatCode("081wx-code")
        assertTrue(session.isValid)
        assertEquals("wechat", session.loginType)

        val store = AuthSessionStore(ApplicationProvider.getApplicationContext())
        store.save(session)
        assertEquals(session, store.load())
        store.clear()
        assertNull(store.load())

        // A WeChat code is good once; the server's own message reaches the user.
        val reused = runCatching { service.loginWithWechatCode("081wx-code") }.exceptionOrNull()
        assertEquals("code been used", reused?.message)
    }

    @Test
    fun appleTokenMustNameTheUserItSignsIn() = runBlocking {
        val claims = JSONObject()
            .put("iss", "https://appleid.apple.com")
            .put("aud", "YOUR_APPLE_WEB_CLIENT_ID")
            .put("sub", "001234.apple-user")
        // URL-safe Base64 with no padding forms the middle part of a dot-separated token; the
        // header and signature parts are plain words.
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toString().toByteArray())
        val token = "header.$payload.signature"

        val session = service.loginWithAppleCredential(AppleWebLoginCredential(token, "001234.apple-user", ""))
        assertEquals("apple", session.loginType)
        // The same token with a user identifier other than its sub claim is refused.
        val mismatch = runCatching {
            service.loginWithAppleCredential(AppleWebLoginCredential(token, "someone-else", ""))
        }.exceptionOrNull()
        assertEquals("user identifier mismatch", mismatch?.message)
    }

    @Test
    fun devLoginStaysOffAndDeletedHuaweiAccountsAreRefused() {
        assertFalse(service.canUseDevLogin)
        // runBlocking sits inside runCatching because this test is not itself a coroutine.
        assertTrue(runCatching { runBlocking { service.loginWithDevSession() } }.exceptionOrNull() is ApiException)

        // An isDelete of true refuses the account; without it, the openid passes through to the
        // session.
        val deleted = JSONObject().put("openid", "hw-1").put("token", "t-1").put("isDelete", true)
        assertTrue(runCatching { service.loginWithHuaweiWebPayload(deleted.toString()) }.exceptionOrNull() is ApiException)
        val payload = JSONObject().put("openid", "hw-1").put("token", "t-1").put("loginType", "huawei")
        assertEquals("hw-1", service.loginWithHuaweiWebPayload(payload.toString()).openid)
    }
}
