/*
 * Names the stack changes ProductNavigationStackRules can pick for a product navigation.
 */
package top.solriza.yyp.core.routing

internal enum class ProductNavigationStackAction {
    Push,
    NoOp,
    PopToExisting,
    ReplaceCurrent,
}
