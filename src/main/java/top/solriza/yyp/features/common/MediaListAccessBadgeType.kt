/*
 * Two badge kinds; a null badgeType in MediaListAccessPresentation means no badge.
 */
package top.solriza.yyp.features.common

enum class MediaListAccessBadgeType {
  Locked,
  Unlocked
}
