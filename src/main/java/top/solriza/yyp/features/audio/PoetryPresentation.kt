/*
 * Turns an audio content detail into the display model for a poem by sorting its article
 * paragraphs into a title line, meta lines and body lines. `from` first wraps each paragraph as a
 * candidate that keeps its original index and its trimmed, lowercased markers. It then picks the
 * title, then the meta lines, and reads dynasty, author and source texts from them. Finally it
 * removes the title and meta lines from the body. Summary and collection data fill in where
 * markers are missing.
 */
package top.solriza.yyp.features.audio

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal data class PoetryPresentation(
    val title: String,
    val titleLine: AudioSubtitleParagraph?,
    val metaLines: List<AudioSubtitleParagraph>,
    val source: String,
    val intro: String,
    val metaLine: String,
    val bodyParagraphs: List<AudioSubtitleParagraph>,
    val navigationTitle: String,
) {
    companion object {
        fun from(detail: AudioContentDetail): PoetryPresentation {
            val candidates = detail.article.mapIndexed { index, paragraph ->
                PoetryLineCandidate(
                    paragraph = paragraph,
                    sourceIndex = index,
                    lineType = paragraph.lineType.trim().lowercase(),
                    metaType = paragraph.metaType.trim().lowercase(),
                    plainText = paragraph.plainText.trim(),
                )
            }
            // A marked title line wins; otherwise only one of the first three lines whose text
            // equals the resolved title counts.
            val titleLineCandidate = candidates.firstOrNull { it.lineType == "title" || it.metaType == "title" }
            val title = detail.title.trim().ifBlank { titleLineCandidate?.plainText.orEmpty() }
            val titleCandidate = titleLineCandidate ?: candidates.take(3).firstOrNull { it.plainText == title && title.isNotBlank() }

            // Without marked meta lines, take up to two short lines right after the title.
            val metaCandidates = candidates.filter { candidate ->
                candidate.sourceIndex != titleCandidate?.sourceIndex &&
                    (candidate.lineType in AudioSubtitleMarkers.MetaNoTitle || candidate.lineType == "meta" && candidate.metaType in AudioSubtitleMarkers.MetaNoTitle)
            }.ifEmpty {
                // Fallback example: if the title is at index 0 and the next lines have 1 and 2
                // characters with no listed punctuation, both are taken; a line of 5 characters
                // would stop the scan.
                candidates
                    .drop(titleCandidate?.sourceIndex?.plus(1) ?: 0)
                    .filter { it.plainText.isNotBlank() }
                    .takeWhile { !it.plainText.isLikelyBodyLine() }
                    .take(2)
            }

            // Unmarked fallback: dynasty is the first line only when at least two texts exist, and
            // author is the second, so a single unmarked meta line fills neither.
            val dynasty = candidates.resolveMetaText("dynasty", metaCandidates).ifBlank {
                metaCandidates.map { it.plainText }.filter { it.isNotBlank() }.let { if (it.size > 1) it[0] else "" }
            }
            val author = candidates.resolveMetaText("author", metaCandidates).ifBlank {
                metaCandidates.map { it.plainText }.filter { it.isNotBlank() }.getOrNull(1).orEmpty()
            }
            val metaLine = listOf(dynasty, author).filter { it.isNotBlank() }.joinToString(" · ")
            val source = candidates.resolveMetaText("source", metaCandidates).ifBlank {
                detail.collection?.title.orEmpty()
            }.takeUnless { it == title }.orEmpty()
            val intro = detail.summary.ifBlank { detail.collection?.subtitle.orEmpty() }
                .takeUnless { it == title || it == metaLine }
                .orEmpty()
            val removedTexts = listOf(title, dynasty, author, source)
                .filter { it.isNotBlank() }
                .toSet()
            // The body is matched against meta lines by source index, not by text, so a repeated
            // text elsewhere in the poem is kept.
            val excludedSourceIndexes = metaCandidates.map { it.sourceIndex }.toSet()
            // Leading body lines that only repeat the title or meta texts are skipped.
            val bodyParagraphs = candidates
                .filterNot { candidate ->
                    candidate.sourceIndex == titleCandidate?.sourceIndex ||
                        candidate.sourceIndex in excludedSourceIndexes
                }
                .map { it.paragraph }
                .dropWhile { it.plainText.trim().let { text -> text.isNotBlank() && text in removedTexts } }

            return PoetryPresentation(
                title = title,
                titleLine = titleCandidate?.paragraph,
                metaLines = metaCandidates.map { it.paragraph },
                source = source,
                intro = intro,
                metaLine = metaLine,
                bodyParagraphs = bodyParagraphs,
                navigationTitle = source.ifBlank {
                    // Navigation title falls back from source, to collection title, to a localized
                    // string.
                    detail.collection?.title.orEmpty().ifBlank { AppStrings.get(R.string.media_51e3fdd4c2e2) }
                },
            )
        }

        /**
         * Returns the text of the first line marked with the given type, in either marker field,
         * or an empty string.
         */
        private fun List<PoetryLineCandidate>.resolveMetaText(type: String, metaLines: List<PoetryLineCandidate>): String {
            return firstOrNull { it.lineType == type || it.metaType == type }
                ?.plainText
                ?: metaLines.firstOrNull { it.lineType == type || it.metaType == type }?.plainText.orEmpty()
        }

        private fun String.isLikelyBodyLine(): Boolean {
            val text = trim()
            // A line counts as body if it has 5 or more characters after trimming or contains any
            // of the listed punctuation.
            return text.length >= 5 || text.any { it in "，。！？；：、,.!?;" }
        }
    }
}
