/*
 * Key function that returns null for any item it is given.
 */
package top.solriza.yyp.features.profile

internal object AppearanceItemNoKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
