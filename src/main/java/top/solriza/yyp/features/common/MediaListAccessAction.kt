/*
 * Three access states; MediaListAccessPresentation derives card colors and play tint from them.
 */
package top.solriza.yyp.features.common

enum class MediaListAccessAction {
  Normal,
  Locked,
  Unlocked
}
