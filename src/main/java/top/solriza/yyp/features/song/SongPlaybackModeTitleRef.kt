/*
 * Supplies a property reference to SongPronunciationPlaybackMode.title whose get casts the
 * receiver and reads title directly.
 */
package top.solriza.yyp.features.song

import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to SongPronunciationPlaybackMode.title.
private object SongPlaybackModeTitleRef : PropertyReference1Impl(
    SongPronunciationPlaybackMode::class.java,
    "title",
    "getTitle()Ljava/lang/String;",
    0
) {
    /**
     * A receiver of any other type makes the cast throw ClassCastException.
     */
    override fun get(receiver: Any?): Any {
        return (receiver as SongPronunciationPlaybackMode).title
    }
}
