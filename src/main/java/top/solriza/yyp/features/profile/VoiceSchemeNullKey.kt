package top.solriza.yyp.features.profile

// Default content type: every item maps to null.
private object VoiceSchemeNullKey : Function1<Any?, Nothing?> {
  /**
   * Ignores the item, so every item, even null, yields null.
   */
  override operator fun invoke(item: Any?): Nothing? = null
}
