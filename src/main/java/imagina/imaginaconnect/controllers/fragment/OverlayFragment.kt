/*
 * Base for fragments shown as an overlay by MainActivity. Setting isFullscreen notifies the
 * registered listeners with EXPANDED or MINIMIZED, and close asks the hosting MainActivity to
 * remove the overlay.
 */
package imagina.imaginaconnect.controllers.fragment

import androidx.fragment.app.Fragment

import imagina.imaginaconnect.controllers.MainActivity

abstract class OverlayFragment : Fragment() {

    var isFullscreen: Boolean = true
        get() = field
        /**
         * Listeners are notified before the field changes, so a listener that reads isFullscreen
         * still sees the old value. They are also notified when the new value equals the current
         * one.
         */
        protected set(value) {
            dispatchState(
                if (value) {
                    OnOverlayStateChangedListener.State.EXPANDED
                } else {
                    OnOverlayStateChangedListener.State.MINIMIZED
                }
            )
            field = value
        }

    private val onOverlayStateChangedListeners = mutableListOf<OnOverlayStateChangedListener>()

    fun close() {
        (activity as? MainActivity)?.removeOverlayFragment()
    }

    private fun dispatchState(state: OnOverlayStateChangedListener.State) {
        onOverlayStateChangedListeners.forEach { it.onOverlayStateChanged(state) }
    }

    fun addOnOverlayStateChangedListener(listener: OnOverlayStateChangedListener) {
        // A listener added twice is stored and called once.
        if (!onOverlayStateChangedListeners.contains(listener)) {
            onOverlayStateChangedListeners.add(listener)
        }
    }

    fun removeOnOverlayStateChangedListener(listener: OnOverlayStateChangedListener) {
        onOverlayStateChangedListeners.remove(listener)
    }

    interface OnOverlayStateChangedListener {
        fun onOverlayStateChanged(state: State)

        enum class State {
            EXPANDED,
            MINIMIZED
        }
    }
}
