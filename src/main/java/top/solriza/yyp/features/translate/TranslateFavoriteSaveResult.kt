/*
 * Gives two possible outcomes of saving a favorite: created or duplicated.
 */
package top.solriza.yyp.features.translate

enum class TranslateFavoriteSaveResult {
    Created,
    Duplicated
}
