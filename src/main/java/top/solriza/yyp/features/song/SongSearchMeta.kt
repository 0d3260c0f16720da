/*
 * Holds the search terms sent back with a song search and turns them into one localized summary
 * line. The summary getter gathers an optional name part and an optional singer part, then wraps
 * them in a further localized string. fromJson fills all five fields from JSON and returns the
 * shared Empty instance when no object is given.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

data class SongSearchMeta(
  val originalQuery: String,
  val name: String,
  val inputSinger: String,
  val resolvedSinger: String,
  val singerMatchType: String
) {
  val summary: String
    get() {
      val parts = mutableListOf<String>()
      if (name.isNotBlank()) {
        parts.add(AppStrings.get(R.string.media_7d6974075530, name))
      }
      if (resolvedSinger.isNotBlank()) {
        // Both singers are shown only when the input differs from the resolved one; a blank or
        // equal input falls through to the resolved-only form.
        if (inputSinger.isNotBlank() && inputSinger != resolvedSinger) {
          parts.add(AppStrings.get(R.string.media_a825977aec9d, inputSinger, resolvedSinger))
        } else {
          parts.add(AppStrings.get(R.string.media_995409a3c03e, resolvedSinger))
        }
      }
      // Parts are joined with a full-width comma; blank name and blank resolvedSinger give an
      // empty summary.
      return if (parts.isEmpty()) "" else AppStrings.get(R.string.media_486bbbc0b3b0, parts.joinToString("，"))
    }

  companion object {
    val Empty = SongSearchMeta("", "", "", "", "")

    fun fromJson(json: JSONObject?): SongSearchMeta {
      // A null object gives Empty.
      if (json == null) return Empty
      return SongSearchMeta(
        json.optFlexibleString("originalQuery"),
        json.optFlexibleString("name"),
        json.optFlexibleString("inputSinger"),
        json.optFlexibleString("resolvedSinger"),
        json.optFlexibleString("singerMatchType")
      )
    }
  }
}
