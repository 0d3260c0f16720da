/*
 * Delete callback bound to one favorite; invoking it only records the item in pendingDelete.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState

private class DeleteFavoriteAction(
    private val item: TranslateFavoriteItem,
    private val pendingDelete: MutableState<TranslateFavoriteItem?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = item
    }

}
