/*
 * Click listener that drops clicks arriving within a threshold, in milliseconds, after the last
 * accepted click. Subclasses or the create factories supply onItemClick.
 */
package imagina.imaginaconnect.ressources.utils

import android.view.View

abstract class OnSingleClickListener(private val threshold : Long = 500) : View.OnClickListener{

    companion object {
        @JvmStatic
        fun create(threshold : Long, callback: (View) -> Unit) : OnSingleClickListener {
            return object : OnSingleClickListener(threshold) {
                override fun onItemClick(v: View) {
                    callback.invoke(v)
                }
            }
        }

        @JvmStatic
        fun create(callback: (View) -> Unit) : OnSingleClickListener {
            return create(500, callback)
        }

        @JvmStatic
        @JvmOverloads
        fun create(listener: View.OnClickListener, threshold: Long = 500) : OnSingleClickListener {
            return object : OnSingleClickListener(threshold) {
                override fun onItemClick(v: View) {
                    listener.onClick(v)
                }
            }
        }
    }

    /**
     * Zero, so the first click always passes.
     */
    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        // Passes only strictly after the window: with threshold 500 and an accepted click at 1000,
        // clicks at 1400 or 1500 are ignored and one at 1501 passes.
        if (lastTimeClicked + threshold < System.currentTimeMillis()) {
            lastTimeClicked = System.currentTimeMillis()
            onItemClick(v)
        }
    }

    abstract fun onItemClick(v: View)
}
