/*
 * Formats milliseconds as minutes:seconds, dropping any leftover milliseconds, so 125000 gives
 * "2:05". label returns empty text below one second or for negative input, and clock shows "0:00"
 * in that case.
 */
package top.solriza.yyp.features.listening

internal object ListeningDurationFormatter {
    fun label(milliseconds: Long): String {
        val totalSeconds = milliseconds.coerceAtLeast(0L) / 1000L
        if (totalSeconds <= 0L) {
            return ""
        }
        val minutes = totalSeconds / 60L
        val seconds = totalSeconds % 60L
        return "$minutes:${seconds.toString().padStart(2, '0')}"
    }

    fun clock(milliseconds: Long): String = label(milliseconds).ifBlank { "0:00" }
}
