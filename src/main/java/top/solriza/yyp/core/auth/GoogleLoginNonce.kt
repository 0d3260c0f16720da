/*
 * Generates random nonces as URL-safe, unpadded Base64 text from SecureRandom bytes.
 */
package top.solriza.yyp.core.auth

import java.security.SecureRandom
import java.util.Base64
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object GoogleLoginNonce {
    fun generate(byteLength: Int = 32): String {
        // Zero or negative lengths throw IllegalArgumentException.
        require(byteLength > 0) { AppStrings.get(R.string.shell_1025c4805270) }
        val bytes = ByteArray(byteLength)
        SecureRandom().nextBytes(bytes)
        // The default 32 bytes (256 bits) encode to 43 characters at 6 bits each.
        return Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(bytes)
    }
}
