package top.solriza.yyp.features.audio

/**
 * Single-loop count policy for audio playback.
 */
object AudioSingleLoopCount {
    const val MINIMUM = 1
    const val MAXIMUM_FINITE = 10

    /** A large finite value represents infinite single-loop playback in the audio player. */
    const val INFINITE = 1000

    /**
     * Below 1 clamps to 1, and above 10 means infinite, e.g. 0 -> 1, 11 -> 1000.
     */
    fun normalize(value: Int): Int = when {
        value < MINIMUM -> MINIMUM
        value > MAXIMUM_FINITE -> INFINITE
        else -> value
    }

    fun increase(value: Int): Int = when (val current = normalize(value)) {
        INFINITE -> INFINITE
        MAXIMUM_FINITE -> INFINITE
        else -> current + 1
    }

    /**
     * INFINITE steps down to 10, the reverse of increase from 10.
     */
    fun decrease(value: Int): Int = when (val current = normalize(value)) {
        INFINITE -> MAXIMUM_FINITE
        MINIMUM -> MINIMUM
        else -> current - 1
    }

    fun isInfinite(value: Int): Boolean = normalize(value) == INFINITE
}
