/*
 * Lists the playback modes, each with a wire string and a localized title that is looked up on
 * every read. next cycles Shuffle, RepeatAll, RepeatOne and back to Shuffle, and fromWireValue
 * returns RepeatAll for any unknown string.
 */
package top.solriza.yyp.features.listening

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class ListeningPlaybackMode(
    val wireValue: String,
    private val titleResId: Int,
) {
    Shuffle(
        wireValue = "shuffle",
        titleResId = R.string.media_eca2a5188fa3
    ),

    RepeatAll(
        wireValue = "repeatAll",
        titleResId = R.string.media_e6c2d5892589
    ),

    RepeatOne(
        wireValue = "repeatOne",
        titleResId = R.string.media_db1e1c1d17be
    );

    val title: String
        get() = AppStrings.get(titleResId)

    val next: ListeningPlaybackMode
        get() = when (this) {
            Shuffle -> RepeatAll
            RepeatAll -> RepeatOne
            RepeatOne -> Shuffle
        }

    companion object {
        fun fromWireValue(value: String): ListeningPlaybackMode {
            return entries.firstOrNull { it.wireValue == value } ?: RepeatAll
        }
    }
}
