/*
 * Holds an ordered chip list, given directly or built from a speech-rate label plus tag labels,
 * with the speech-rate chip first.
 */
package top.solriza.yyp.features.common

data class MediaListMetaPresentation(
    val items: List<MediaListMetaChipItem>,
) {
    /**
     * Blank inputs add no chips, so a call with no arguments gives an empty list.
     */
    constructor(
        speechRateLabel: String = "",
        labels: List<String> = emptyList(),
    ) : this(
        buildList {
            if (speechRateLabel.isNotBlank()) {
                add(
                    MediaListMetaChipItem(
                        label = speechRateLabel,
                        kind = MediaListMetaChipKind.SpeechRate,
                    )
                )
            }
            // Tags keep their input order, e.g. listOf("a", " ", "b") gives two Tag chips.
            labels.filter { it.isNotBlank() }.forEach { label ->
                add(
                    MediaListMetaChipItem(
                        label = label,
                        kind = MediaListMetaChipKind.Tag,
                    )
                )
            }
        }
    )
}
