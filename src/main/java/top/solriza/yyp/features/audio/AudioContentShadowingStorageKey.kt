/*
 * Builds names for stored shadowing data. paragraphKey falls back to the paragraph's position when
 * its id is blank. pathComponent Base64url-encodes any text, so the result uses only letters,
 * digits, '-' and '_', and it hashes very long values.
 */
package top.solriza.yyp.features.audio

import java.security.MessageDigest
import java.util.Base64

object AudioContentShadowingStorageKey {
    fun paragraphKey(paragraph: AudioSubtitleParagraph, index: Int): String {
        val id = paragraph.id.trim()
        // A negative index is clamped, so a blank id with index -3 yields "paragraph-0".
        return id.ifBlank { "paragraph-${index.coerceAtLeast(0)}" }
    }

    fun pathComponent(value: String): String {
        val normalized = value.trim().ifBlank { "unknown" }
        val encoded = Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(normalized.toByteArray(Charsets.UTF_8))
        // Up to 160 characters the encoding stays whole and reversible. Longer values keep 120
        // characters plus '-' and a 16-hex-digit hash, 137 characters in total.
        if (encoded.length <= 160) return encoded
        // Long names are shortened and made unique by a hash suffix.
        return encoded.take(120) + "-" + normalized.stableHash()
    }

    private fun String.stableHash(): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
        // The first 8 digest bytes become 16 lowercase hex digits. Masking with 0xff stops
        // negative bytes from printing as sign-extended values.
        return bytes.take(8).joinToString(separator = "") { "%02x".format(it.toInt() and 0xff) }
    }
}
