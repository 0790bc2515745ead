/*
 * Colour helpers that change a colour's alpha and resolve a main colour from an optional
 * Customization, falling back to a caller-supplied default.
 */
package imagina.imaginaconnect.ui.common.resources

import android.graphics.Color

import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent

/**
 * Scales the existing alpha and keeps the RGB channels, so opaque 255 at 0.4 gives 102, because
 * toInt truncates 102.0.
 */
fun Int.setAlpha(alpha: Float): Int =
    Color.argb((Color.alpha(this) * alpha).toInt(), Color.red(this), Color.green(this), Color.blue(this))

/**
 * A null customization returns defaultColor without parsing.
 */
fun Customization?.getMainColor(defaultColor: Int): Int =
    this?.let { Customization.parseColor(it.mainColor) } ?: defaultColor
fun Module.getMainColor(defaultColor: Int): Int = customization.getMainColor(defaultColor)
fun ModuleContent.getMainColor(defaultColor: Int): Int = customization.getMainColor(defaultColor)
