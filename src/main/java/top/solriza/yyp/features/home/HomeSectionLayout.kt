/*
 * Lists the layout kinds a home section payload can declare.
 */
package top.solriza.yyp.features.home

enum class HomeSectionLayout {
    FeatureMixed,
    CardGrid,
    SingleBanner,
    Checkin,
    QuickForm,
}
