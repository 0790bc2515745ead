/*
 * Reads a typed Parcelable through the class-checked getParcelable on Android 13+, otherwise the
 * deprecated untyped call.
 */
package imagina.imaginaconnect.ui.common

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

inline fun <reified T : Parcelable> Bundle.getCompatParcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable<T>(key)
}
