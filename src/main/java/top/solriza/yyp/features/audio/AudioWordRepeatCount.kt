/*
 * Limits for the word repeat count, with normalize clamping any value into 1..5.
 */
package top.solriza.yyp.features.audio

object AudioWordRepeatCount {
    const val MINIMUM: Int = 1
    const val MAXIMUM: Int = 5

    fun normalize(value: Int): Int = value.coerceIn(MINIMUM, MAXIMUM)
}
