/*
 * Lists two scopes for a category migration: Selected or All.
 */
package top.solriza.yyp.features.vocabulary

enum class CategoryMigrationMode {
    Selected,
    All,
}
