/*
 * Holds the type names that mark metadata subtitle lines, with and without title.
 */
package top.solriza.yyp.features.audio

/** Shared subtitle-line markers. */
internal object AudioSubtitleMarkers {
    val Meta = setOf("title", "author", "dynasty", "source")
    val MetaNoTitle = setOf("author", "dynasty", "source")
}
