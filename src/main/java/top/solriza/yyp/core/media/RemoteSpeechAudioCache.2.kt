/*
 * Hashes the string's default-charset bytes with SHA-256 and returns lowercase hexadecimal.
 */
package top.solriza.yyp.core.media

import java.security.MessageDigest

internal fun String.sha256(): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray())
    return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
}
