/*
 * Chooses where whole-media looping restarts: zero, unless poetry is read directly, in which case
 * it is the start of the first timed body paragraph.
 */
package top.solriza.yyp.features.audio

fun audioWholeMediaLoopStartMilliseconds(
    detail: AudioContentDetail,
    presentationStyle: AudioContentDetailPresentationStyle,
    directReadPoetry: Boolean,
): Long {
    if (
        presentationStyle != AudioContentDetailPresentationStyle.Poetry ||
        !directReadPoetry
    ) {
        return 0L
    }
    // If no body paragraph has a playback range, the result is 0; a start of -200 is clamped to 0.
    return PoetryPresentation.from(detail)
        .bodyParagraphs
        .firstOrNull { it.hasPlaybackRange }
        ?.startMilliseconds?.coerceAtLeast(0L) ?: 0L
}
