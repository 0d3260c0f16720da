package top.solriza.yyp.features.audio

object PoetryPlaybackStartResolver {

    // Returns the start of the first playable body paragraph when a directly read poem
    // is idle at its beginning or end; otherwise null.
    fun resolve(
        directReadPoetry: Boolean,
        isPlaying: Boolean,
        positionMilliseconds: Long,
        durationMilliseconds: Long,
        bodyParagraphs: List<AudioSubtitleParagraph>
    ): Long? {
        if (!directReadPoetry || isPlaying) return null
        // The edges are the first 50 ms and the last 400 ms, so a duration of 10000 gives 9600.
        // With a duration of zero or less, only the start edge counts.
        if (positionMilliseconds > 50L &&
            (durationMilliseconds <= 0L || positionMilliseconds < (durationMilliseconds - 400L).coerceAtLeast(0L))
        ) {
            return null
        }
        // A first playable start at zero also yields null.
        return bodyParagraphs.firstOrNull { it.hasPlaybackRange }
            ?.startMilliseconds
            ?.takeIf { it > 0L }
    }
}
