/*
 * Lists the groups a profile screen's actions can belong to.
 */
package top.solriza.yyp.features.profile

enum class ProfileActionGroup {
    Settings,
    Favorites,
    Messages,
    Member,
    About,
    Account,
}
