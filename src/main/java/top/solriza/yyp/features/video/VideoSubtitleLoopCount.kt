/*
 * Keeps subtitle loop counts within 1..10 plus an infinite sentinel. Each operation normalizes its
 * input first, so out-of-range values are mapped before any stepping.
 */
package top.solriza.yyp.features.video

object VideoSubtitleLoopCount {
    const val MINIMUM = 1
    const val MAXIMUM_FINITE = 10
    // Sentinel meaning the subtitle loops without end.
    const val INFINITE = 1000

    fun normalize(value: Int): Int {
        return when {
            value < MINIMUM -> MINIMUM
            // Any value above 10, such as 11 or 500, becomes INFINITE.
            value > MAXIMUM_FINITE -> INFINITE
            else -> value
        }
    }

    fun increase(value: Int): Int {
        val normalized = normalize(value)
        return if (normalized >= MAXIMUM_FINITE) INFINITE else normalized + 1
    }

    fun decrease(value: Int): Int {
        val normalized = normalize(value)
        return when {
            // Stepping down from infinite lands on 10, which reverses increase(10).
            normalized == INFINITE -> MAXIMUM_FINITE
            normalized <= MINIMUM -> MINIMUM
            else -> normalized - 1
        }
    }

    fun isInfinite(value: Int): Boolean = normalize(value) == INFINITE
}
