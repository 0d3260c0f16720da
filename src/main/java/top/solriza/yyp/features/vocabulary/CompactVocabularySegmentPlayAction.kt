/*
 * Segment callback that puts the captured entry first and passes the segment index and segment
 * unchanged to onSegmentPlay.
 */
package top.solriza.yyp.features.vocabulary

private class CompactVocabularySegmentPlayAction(
    private val onSegmentPlay: (VocabularyEntry, Int, VocabularySegment) -> Unit,
    private val item: VocabularyEntry,
) : (Int, VocabularySegment) -> Unit {
    override fun invoke(segmentIndex: Int, segment: VocabularySegment) {
        onSegmentPlay(item, segmentIndex, segment)
    }
}
