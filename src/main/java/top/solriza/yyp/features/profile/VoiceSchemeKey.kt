/*
 * Returns the wrapped key function's result for the voice scheme at an index.
 */
package top.solriza.yyp.features.profile

private class VoiceSchemeKey(
    private val key: Function1<Any, Any?>,
    private val items: List<ProfileVoiceScheme>
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = key(items[index])
}
