/*
 * Turns index-based content-type lookups into calls on the voice scheme at that index.
 */
package top.solriza.yyp.features.profile

private class VoiceSchemeContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<ProfileVoiceScheme>
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
