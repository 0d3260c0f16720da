/*
 * Describes one song entry for search, identified by uuid, and builds its display label from the
 * name and singer.
 */
package top.solriza.yyp.features.song

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

data class SongSearchHotItem(
    val uuid: String,
    val singer: String,
    val name: String
) {
    /**
     * Joins the two parts as "name-singer", for example "A-B". It shows just one part when the
     * other is blank, and a localized placeholder when both are blank.
     */
    val displayLabel: String
        get() = when {
            name.isBlank() && singer.isBlank() -> AppStrings.get(R.string.media_17cdb98f3e5a)
            singer.isBlank() -> name
            name.isBlank() -> singer
            else -> "$name-$singer"
        }
}
