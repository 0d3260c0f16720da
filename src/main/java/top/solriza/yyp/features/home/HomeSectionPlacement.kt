/*
 * Lists the positions a home section can be assigned to.
 */
package top.solriza.yyp.features.home

enum class HomeSectionPlacement {
    Top,
    Main,
    BeforeQuickForm,
    AfterQuickForm,
}
