/*
 * Adapts openCategoryPicker into a callback that takes an index. The loader, scope, target-index
 * state and session are fixed when the callback is built, and only the index changes from call to
 * call.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal fun openCategoryPickerAction2(
    categoryLoader: VocabularyCategoryLoader,
    scope: CoroutineScope,
    categoryTargetIndex: MutableState<Int?>,
    session: AuthSession?
): (Int) -> Unit {
    return { index ->
        openCategoryPicker(
            categoryLoader = categoryLoader,
            scope = scope,
            categoryTargetIndex = categoryTargetIndex,
            session = session,
            index = index
        )
    }
}
