/*
 * Saves and restores the state of every SavedStateHandle held by the owner's handles view model
 * under one registry key. performRestore reads the restored bundle from the registry only once.
 * consumeRestoredStateForKey then hands out each handle's sub-bundle and removes it. saveState
 * merges any unclaimed restored entries with fresh snapshots of the live handles.
 */
package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry

internal class SavedStateHandlesProvider(
    private val registry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateRegistry.SavedStateProvider {
    private var restoredState: Bundle? = null
    private var restored = false
    private val handlesVm: SavedStateHandlesVM by lazy {
        viewModelStoreOwner.savedStateHandlesVM
    }

    override fun saveState(): Bundle {
        val res = Bundle()
        // Entries that no handle has claimed yet are carried forward, so their state survives a
        // save that happens before the handle is recreated.
        if (restoredState != null) {
            res.putAll(restoredState)
        }
        for ((key, value) in handlesVm.handles) {

            val state = value.savedStateProvider().saveState()
            if (state != Bundle.EMPTY) {
                res.putBundle(key, state)
            }
        }
        // Clearing the flag makes the next performRestore read from the registry again.
        restored = false
        return res
    }

    fun consumeRestoredStateForKey(key: String): Bundle? {
        performRestore()
        val res = restoredState?.getBundle(key)
        restoredState?.remove(key)
        if (restoredState?.isEmpty == true) {
            restoredState = null
        }
        return res
    }

    fun performRestore() {
        if (restored) {
            return
        }
        restoredState = registry.consumeRestoredStateForKey(
            "androidx.lifecycle.internal.SavedStateHandlesProvider"
        )
        restored = true
        // Forces creation of the handles view model
        handlesVm
    }

}
