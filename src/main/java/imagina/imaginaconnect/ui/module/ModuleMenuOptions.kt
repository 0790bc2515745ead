/*
 * Holds a menu icon drawable and its tint, which defaults to black.
 */
package imagina.imaginaconnect.ui.module

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class ModuleMenuOptions(
    @DrawableRes val drawableId: Int,
    @ColorInt val tint: Int = Color.BLACK
)
