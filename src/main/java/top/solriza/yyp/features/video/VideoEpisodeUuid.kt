/*
 * Key selector that reads the uuid of an episode list item.
 */
package top.solriza.yyp.features.video

internal val videoEpisodeUuid: (VideoEpisodeListItem) -> String = VideoEpisodeListItem::uuid
