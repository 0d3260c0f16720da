/*
 * A function object that ignores its item and always returns null.
 */
package top.solriza.yyp.features.cantonesebook

internal object CantoneseBookAdaptiveListContentEmptyKey : (CantoneseBookListItem) -> Any? {
    override fun invoke(p1: CantoneseBookListItem): Any? = null
}
