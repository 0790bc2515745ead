/*
 * Extension that wraps a click listener so that repeated clicks within the threshold are ignored.
 */
@file:JvmName("OnSingleClickListenerKt")

package imagina.imaginaconnect.ressources.utils

import android.view.View

@JvmOverloads
fun View.setOnSingleClickListener(
    listener: View.OnClickListener,
    threshold : Long = 500) {
    setOnClickListener(OnSingleClickListener.create(threshold) {
        listener.onClick(it)
    })
}
