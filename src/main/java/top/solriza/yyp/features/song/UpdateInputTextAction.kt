/*
 * Forwards each text change to the list view model's updateInputText.
 */
package top.solriza.yyp.features.song

internal class UpdateInputTextAction(
    private val listViewModel: SongSearchListViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
      listViewModel.updateInputText(text)
    }
}
