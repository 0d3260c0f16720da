/*
 * Keeps one ViewModelStoreOwner per script mode. A different mode clears the old store, discarding
 * its ViewModels, and creates a fresh one. Clearing this ViewModel also clears the current store.
 */
package top.solriza.yyp.core.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ContentScriptViewModelScope : ViewModel() {
    private var currentMode: ContentScriptMode? = null
    private var currentOwner: ViewModelStoreOwner? = null

    fun owner(mode: ContentScriptMode): ViewModelStoreOwner {
        // The same mode returns the existing owner unchanged.
        if (currentMode != mode) {
            currentOwner?.viewModelStore?.clear()
            currentMode = mode
            currentOwner = object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore()
            }
        }
        return requireNotNull(currentOwner)
    }

    override fun onCleared() {
        currentOwner?.viewModelStore?.clear()
    }
}
