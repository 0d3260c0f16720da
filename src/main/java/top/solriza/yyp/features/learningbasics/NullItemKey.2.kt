/*
 * A key function that ignores its item and always returns null.
 */
package top.solriza.yyp.features.learningbasics

private object LearningBasicsNullItemKey : (Any) -> Any? {
    override fun invoke(value: Any): Any? = null
}
