/*
 * Wraps a fragment as a plain function, so each adapter action-type change is forwarded unchanged
 * to the fragment's onActionChanged.
 */
package imagina.imaginaconnect.controllers.fragment

import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2

internal class HomeFragmentV2ActionChangedHandler(
    private val fragment: HomeFragmentV2,
) : (HomeAdapterV2.OnActionChangeListener.ActionType) -> Unit {

    override fun invoke(type: HomeAdapterV2.OnActionChangeListener.ActionType) {
        fragment.onActionChanged(type)
    }
}
