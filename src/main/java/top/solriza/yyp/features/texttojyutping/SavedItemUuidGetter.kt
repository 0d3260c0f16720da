/*
 * Stateless singleton function that maps a saved item to its uuid.
 */
package top.solriza.yyp.features.texttojyutping

private object SavedItemUuidGetter : (TextToJyutpingSavedItem) -> String {
    override fun invoke(item: TextToJyutpingSavedItem): String = item.uuid
}
