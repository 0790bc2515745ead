/*
 * Shortcuts for reading colours, drawables, strings and dimensions from a Fragment, View or
 * RecyclerView.ViewHolder. The ViewHolder variants all resolve through itemView's resources and
 * context, which the two properties at the end of the file expose.
 */
@file:JvmName("ResourcesKt")

package imagina.imaginaconnect.ui.common.resources

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

fun Resources.getCompatColor(@ColorRes colorId: Int) =
    ResourcesCompat.getColor(this, colorId, null)

fun Fragment.getCompatColor(@ColorRes colorId: Int) =
    requireContext().let { ContextCompat.getColor(it, colorId) }

fun View.getCompatColor(@ColorRes colorId: Int) = ContextCompat.getColor(context, colorId)

/**
 * Falls back to the non-compat getDrawable when ResourcesCompat returns null. With the default
 * size of -1 the drawable is returned unchanged. Any size of 0 or more wraps it in a single-layer
 * LayerDrawable with size-by-size bounds, so size 24 gives bounds (0, 0, 24, 24). The layer size
 * itself is set only on API 23 and above.
 */
fun View.getCompatDrawable(@DrawableRes res: Int, size: Int = -1): Drawable =
    (ResourcesCompat.getDrawable(resources, res, null)
        ?: resources.getDrawable(res)).let {
        if (size > -1) {
            val drawable: LayerDrawable = LayerDrawable(arrayOf(it))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawable.setLayerSize(0, size, size)
            }
            drawable.apply {
                setBounds(0, 0, size, size)
            }
        } else {
            it
        }
    }


fun RecyclerView.ViewHolder.getString(@StringRes id: Int, vararg arguments: Any): String =
    resources.getString(id, *arguments)

/**
 * Looks up a string resource by its name at runtime in the app's package.
 */
fun RecyclerView.ViewHolder.getStringDynamic(key: String): String {
    val packageName = context.applicationContext.packageName
    val resourceId: Int = resources.getIdentifier(key, "string", packageName)
    // getIdentifier returns 0 when no string has that name, so an unknown key yields an empty
    // string rather than an exception.
    if (resourceId == 0) return ""
    return getString(resourceId)
}

fun RecyclerView.ViewHolder.getCompatColor(@ColorRes colorId: Int) =
    ContextCompat.getColor(itemView.context, colorId)

fun Fragment.getDimension(@DimenRes id: Int): Float = resources.getDimension(id)

fun View.getDimension(@DimenRes id: Int): Float = resources.getDimension(id)

fun RecyclerView.ViewHolder.getDimension(@DimenRes id: Int) = resources.getDimension(id)

/**
 * toInt truncates rather than rounds, so 12.7f becomes 12.
 */
fun Fragment.getDimensionAsInt(@DimenRes id: Int): Int = getDimension(id).toInt()

fun View.getDimensionAsInt(@DimenRes id: Int): Int = getDimension(id).toInt()

fun RecyclerView.ViewHolder.getDimensionAsInt(@DimenRes id: Int) = getDimension(id).toInt()

val RecyclerView.ViewHolder.resources: Resources
    get() = itemView.resources

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context
