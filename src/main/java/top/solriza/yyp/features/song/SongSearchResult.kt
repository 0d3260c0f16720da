/*
 * Parses a song search response into its items, a paging flag, search terms, a refine hint, singer
 * facets and a guest flag. Entries lacking required text are dropped as they are read, so the
 * lists hold only usable items and facets.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class SongSearchResult(
  val items: List<SongListItem>,
  val hasNext: Boolean,
  val search: SongSearchMeta,
  val refineHint: String,
  val singerFacets: List<SongSingerFacet>,
  val isGuest: Boolean
) {
  companion object {
    val Empty = SongSearchResult(emptyList(), false, SongSearchMeta.Empty, "", emptyList(), false)

    fun fromJson(json: JSONObject): SongSearchResult {
      val items = json.optJSONArray("list").toJsonObjects()
        .map(SongListItem::fromJson)
        .filter { it.uuid.isNotBlank() }
      val hasNext = json.optFlexibleBoolean("hasNext")
      // A missing or non-object "search" gives null here, so the terms become
      // SongSearchMeta.Empty.
      val search = SongSearchMeta.fromJson(json.optJSONObject("search"))
      val refineHint = json.optFlexibleString("refineHint")
      val singerFacets = json.optJSONArray("singerFacets").toJsonObjects()
        .map(SongSingerFacet::fromJson)
        .filter { it.label.isNotBlank() && it.value.isNotBlank() }
      val isGuest = json.optFlexibleBoolean("isGuest")

      return SongSearchResult(items, hasNext, search, refineHint, singerFacets, isGuest)
    }
  }
}
